/*
 * Places up to six product tiles at fixed slots in a RelativeLayout. Each tile is a rounded image
 * with a clickable overlay of the same size and position. Tile images load asynchronously through
 * BmpLoader under the caller's ILoadOwner. Each bitmap that arrives is shown and recorded by file
 * name, so removeAllViews can recycle it. Tapping a tile opens ItemWebActivity for that item and
 * sends a tracking event with the tile's 1-based position.
 */
package com.peltevel.apps.taurus.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.load.ILoadOwner;
import com.peltevel.apps.load.ILoadResultHandle;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ItemWebActivity;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.load.BmpLoadResult;
import com.peltevel.apps.taurus.load.BmpLoader;
import com.peltevel.apps.taurus.load.ImageMetadata;
import com.peltevel.apps.util.graphics.BmpUtil;
import com.peltevel.apps.util.graphics.ViewUtil;
import com.peltevel.apps.view.RoundImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 单品展示的view，最多加载6个view
 */
public class ProductsLayout extends RelativeLayout {
    /**
     * Loaded bitmaps keyed by image file name, one entry per distinct name. Emptied only through
     * removeAllViews.
     */
    private Map<String, Bitmap> mBmpMap = new HashMap<String, Bitmap>();

    public ProductsLayout(Context context) {
        super(context);
    }

    public ProductsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The result arrives by callback. A null result or an unusable bitmap is ignored. A usable one
     * is shown and then recorded for recycling.
     */
    private void loadBitmap(ILoadOwner owner, final ImageMetadata ime,
                            final ImageView imageView) {
        new BmpLoader().loadBmp(ime, owner,
                new ILoadResultHandle<BmpLoadResult>() {
                    @Override
                    public void onResultHandle(BmpLoadResult result) {
                        if (result != null) {
                            Bitmap bmp = result.getBmp();
                            if (BmpUtil.bmpAvaliable(bmp)) {
                                if (imageView != null) {
                                    ViewUtil.setImage(imageView, bmp);
                                    mBmpMap.put(ime.getFileName(), bmp);
                                } else {
                                    // With no target view nothing would own the bitmap, so it is
                                    // freed at once.
                                    bmp.recycle();
                                }
                            }
                        }

                    }
                });
    }

    /**
     * 释放所有获取过的bitmap
     */
    private void recycleBitmaps() {
        // Skips null or already recycled bitmaps, then clears the map so a second call does
        // nothing.
        if (!mBmpMap.isEmpty()) {
            Iterator<Map.Entry<String, Bitmap>> iterator = mBmpMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Bitmap> entry = iterator.next();
                if (entry.getValue() != null && !entry.getValue().isRecycled()) {
                    entry.getValue().recycle();
                }
            }
            mBmpMap.clear();
        }
    }

    /**
     * A null array adds nothing, and only the first six items are used. Tiles are appended, so
     * earlier tiles stay unless removeAllViews runs first.
     */
    public void addProducts(Item[] items, ILoadOwner owner) {
        if (items != null) {
            int len = Math.min(6, items.length);
            for (int i = 0; i < len; i++) {
                addProduct(items[i], i, owner);
            }
        }
    }

    /**
     * Tiles are 230 units of Configs.wScale720 square. Slots 0 and 1 are top-left and top-right at
     * 244 down, slot 2 is centred, slots 3 and 4 are left and right at 712 down, and slot 5 is
     * bottom-centre, 18 up. Side slots are inset 32. For example, at scale 1.5 a tile is 345px and
     * slot 0 sits 48px from the left and 366px from the top. Any other index gets no rule and
     * lands in the top-left corner.
     */
    public void addProduct(final Item item, final int index, final ILoadOwner owner) {
        LayoutParams mainlp = new LayoutParams(
                (int) (230f * Configs.wScale720), (int) (230f * Configs.wScale720));
        LayoutParams overmainlp = new LayoutParams(
                (int) (230f * Configs.wScale720), (int) (230f * Configs.wScale720));
        switch (index) {
            case 0:
                mainlp.addRule(ALIGN_PARENT_LEFT);
                mainlp.setMargins((int) (32f * Configs.wScale720),
                        (int) (244f * Configs.wScale720), 0, 0);
                overmainlp.addRule(ALIGN_PARENT_LEFT);
                overmainlp.setMargins((int) (32f * Configs.wScale720),
                        (int) (244f * Configs.wScale720), 0, 0);
                break;
            case 1:
                mainlp.addRule(ALIGN_PARENT_RIGHT);
                mainlp.setMargins(0, (int) (244f * Configs.wScale720),
                        (int) (32f * Configs.wScale720), 0);
                overmainlp.addRule(ALIGN_PARENT_RIGHT);
                overmainlp.setMargins(0, (int) (244f * Configs.wScale720),
                        (int) (32f * Configs.wScale720), 0);
                break;
            case 2:
                mainlp.addRule(CENTER_IN_PARENT);
                overmainlp.addRule(CENTER_IN_PARENT);
                break;
            case 3:
                mainlp.addRule(ALIGN_PARENT_LEFT);
                mainlp.setMargins((int) (32f * Configs.wScale720),
                        (int) (712f * Configs.wScale720), 0, 0);

                overmainlp.addRule(ALIGN_PARENT_LEFT);
                overmainlp.setMargins((int) (32f * Configs.wScale720),
                        (int) (712f * Configs.wScale720), 0, 0);
                break;
            case 4:
                mainlp.addRule(ALIGN_PARENT_RIGHT);
                mainlp.setMargins(0, (int) (712f * Configs.wScale720),
                        (int) (32f * Configs.wScale720), 0);

                overmainlp.addRule(ALIGN_PARENT_RIGHT);
                overmainlp.setMargins(0, (int) (712f * Configs.wScale720),
                        (int) (32f * Configs.wScale720), 0);
                break;
            case 5:
                mainlp.addRule(ALIGN_PARENT_BOTTOM);
                mainlp.addRule(CENTER_HORIZONTAL);
                mainlp.setMargins(0, 0, 0, (int) (18f * Configs.wScale720));

                overmainlp.addRule(ALIGN_PARENT_BOTTOM);
                overmainlp.addRule(CENTER_HORIZONTAL);
                overmainlp.setMargins(0, 0, 0, (int) (18f * Configs.wScale720));
                break;
        }
        // The placeholder shows until the loaded bitmap replaces it.
        RoundImageView mainView = new RoundImageView(getContext());
        mainView.setImageResource(R.drawable.default_img1);
        addView(mainView, mainlp);
        // Added after the image, so it draws on top and receives the tap first; its drawable
        // background covers the image.
        RoundImageView clickView = new RoundImageView(getContext());
        clickView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_recommed_item_btn_shape));
        addView(clickView, mainlp);
        clickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracking is 1-based, so slot 0 is reported as 1.
                jumpToItemWebActivity(item._id, index + 1);
            }
        });
        // A non-blank special_image is preferred; otherwise item.img is loaded as an item image.
        loadBitmap(owner,
                StringUtils.isBlank(item.special_image) ? ImageMetadata
                        .itemImage(item.img) : ImageMetadata
                        .fqimage(item.special_image), mainView);
    }

    /**
     * The view's context must be a FragmentActivity, otherwise the cast throws ClassCastException.
     * The item id and a fixed integer 1 go into the bundle under two fixed keys.
     */
    public void jumpToItemWebActivity(String itemId, int index) {
        Intent intent = new Intent();
        intent.setClass(getContext(), ItemWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("\u53c2\u6570\u540d_\u5546\u54c1id", itemId);
        bundle.putInt("\u53c2\u6570\u540d_\u67e5\u770b\u5546\u54c1\u5165\u53e3\u4ee3\u7801", 1);
        intent.putExtras(bundle);
        ((FragmentActivity) getContext()).startActivity(intent);
        TrackHelper.track(getContext(), TaurusTrackEvent._25_点击首页推荐单品, itemId, index);
    }

    /**
     * Children are detached before their bitmaps are recycled, so no attached image view draws a
     * freed bitmap.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        recycleBitmaps();
    }
}

/*
 * Binds a list of style items to grid cells that show a name label, an image and a border view.
 * The border is visible only when the item's isClick flag is set. Images load lazily: when getView
 * finds no cached bitmap for an item with a positive image id, loadBmp either fetches a remote
 * image through BmpLoader or decodes a drawable resource. Both callbacks look up the cell's
 * ImageView again by its styleName tag and store the bitmap in mBitmapMap under that name.
 * recycleBitmap frees every cached bitmap and empties the map, so later getView calls start
 * loading again.
 */
package com.peltevel.apps.taurus.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.load.ILoadOwner;
import com.peltevel.apps.load.ILoadResultHandle;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.SettingStyleItem;
import com.peltevel.apps.taurus.load.BmpLoadResult;
import com.peltevel.apps.taurus.load.BmpLoader;
import com.peltevel.apps.taurus.load.ImageMetadata;
import com.peltevel.apps.taurus.load.LoadOwnerBF;
import com.peltevel.apps.taurus.util.DrawableResDecoder;
import com.peltevel.apps.util.graphics.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 商品款式GridView Adapter
 */
public class StyleGridAdapter  extends BaseAdapter {

    private ArrayList<SettingStyleItem> items;
    private LayoutInflater mInflater;
    private ILoadOwner mLoadOwner;
    private BaseFragment mFragment;
    private Resources mResources;
    private GridView mGridView;
    /**
     * Cache of loaded bitmaps keyed by styleName; items that share a styleName share one entry and
     * one tag lookup.
     */
    private Map<String, Bitmap> mBitmapMap;

    public StyleGridAdapter(Context context, BaseFragment fragment, GridView gridView, ArrayList<SettingStyleItem> items, boolean clear) {
        mResources = context.getResources();
        mFragment = fragment;
        mGridView = gridView;
        this.items = items;
        mBitmapMap = new HashMap<String, Bitmap>();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without a fragment the load owner stays null and is passed to BmpLoader as null.
        mLoadOwner = mFragment != null ? new LoadOwnerBF(mFragment) : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder = null;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = mInflater.inflate(R.layout.style_setting_item,
                    null);
            holder.image = (ImageView) contentView.findViewById(R.id.img_top);
            holder.tag = (TextView) contentView.findViewById(R.id.tag);
            holder.borad = (TextView) contentView.findViewById(R.id.broad);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        // A cell is bound only when the parent's child count equals the requested position, i.e.
        // for the cell about to be appended. For example, with 3 children a call for position 3
        // binds, while a call for position 0 returns the view unchanged.
        if (parent.getChildCount() == position) {
            SettingStyleItem item = (SettingStyleItem) getItem(position);
            if (item.isClick) {
                holder.borad.setVisibility(View.VISIBLE);
            } else {
                holder.borad.setVisibility(View.GONE);
            }
            holder.tag.setText(item.styleName);
            // The ImageView is tagged with the style name so the async callbacks can find it with
            // findViewWithTag once the load ends.
            holder.image.setTag(item.styleName);

            Bitmap bitmap = mBitmapMap.get(item.styleName);
            // With both ids at 0 or below, the else branch runs with a null bitmap and clears the
            // image. With a positive id and nothing cached yet, a load starts and the view keeps
            // whatever image it had until the callback sets one.
            if ((item.fqimageId > 0 || item.imageResId > 0) && bitmap == null) {
                loadBmp(item);
            } else {
                holder.image.setImageBitmap(bitmap);
            }
        }
        return contentView;
    }

    /**
     * When imageResId is 0 the image comes from fqimageId through BmpLoader; any other resource id
     * takes the decode path, even if fqimageId is also set.
     */
    private void loadBmp(final SettingStyleItem item) {
        if (item.imageResId == 0) {
            ImageMetadata imageMetadata = ImageMetadata.fqimage(String.valueOf(item.fqimageId));
            BmpLoader bmpLoader = new BmpLoader();
            bmpLoader.loadBmp(imageMetadata, mLoadOwner,
                    new ILoadResultHandle<BmpLoadResult>() {
                        @Override
                        public void onResultHandle(BmpLoadResult loadResult) {
                            if (loadResult != null) {
                                Bitmap bmp = loadResult.getBmp();
                                if (bmp != null && !bmp.isRecycled()) {
                                    // The view is found again by tag at callback time, because the
                                    // cell that asked for the load may now be bound to another
                                    // item.
                                    ViewUtil.setImage((ImageView) mGridView.findViewWithTag(item.styleName), bmp);
                                    // Caching the bitmap makes the next getView for this style
                                    // name set it directly instead of loading again.
                                    mBitmapMap.put(item.styleName, bmp);
                                }
                            }
                        }
                    });
        } else {
            DrawableResDecoder.decodeDrawableRes(mFragment, mResources, item.imageResId, new DrawableResDecoder.OnBitmapResultHandler() {
                @Override
                public void onPostExecute(Bitmap result) {
                    if (result != null) {
                        // No view may carry this tag by now; the bitmap is still cached below, so
                        // the next bind can use it.
                        ImageView imageView = (ImageView)mGridView.findViewWithTag(item.styleName);
                        if (imageView != null) {
                            imageView.setImageBitmap(result);
                        }

                        mBitmapMap.put(item.styleName, result);
                    }
                }

                @Override
                public void onPostDoInBackground(Bitmap result) {

                }
            });
        }
    }

    /**
     * Recycles each cached bitmap that is non-null and not yet recycled, then clears the map.
     * Afterwards no ImageView should still draw one of these bitmaps.
     */
    public void recycleBitmap() {
        if (!mBitmapMap.isEmpty()) {
            Iterator iter = mBitmapMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                if (entry.getValue() != null && !((Bitmap)entry.getValue()).isRecycled()) {
                    ((Bitmap) entry.getValue()).recycle();
                }
            }

            mBitmapMap.clear();
        }
    }

    /**
     * Holds the three child views of an inflated cell, so findViewById runs only once per inflated
     * view.
     */
    class ViewHolder {
        ImageView image;
        TextView tag;
        TextView borad;
    }
}

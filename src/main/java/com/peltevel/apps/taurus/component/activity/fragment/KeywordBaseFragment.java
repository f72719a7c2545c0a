/*
 * Base for the keyword detail page fragments. It loads a main image and background bitmaps
 * asynchronously, shows them in views and recycles them when the view is destroyed. getDelta picks
 * layout offsets from the concrete subclass and the screen metrics in Configs. Each load callback
 * checks the destroy-view flag, so a bitmap that arrives after the view is gone is recycled
 * instead of shown. Shown bitmaps are tracked in mShareBmpLoadResult (main image) and mBmpMap
 * (backgrounds), and onDestroyView detaches and recycles both. Subclasses assign mMajorImg,
 * mLoadingBar and mPage in their own view setup before calling the load methods.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.config.Configs;
import com.peltevel.apps.load.ILoadResultHandle;
import com.peltevel.apps.taurus.TaurusInitializer;
import com.peltevel.apps.taurus.entity.KeywordPage;
import com.peltevel.apps.taurus.load.BmpLoadResult;
import com.peltevel.apps.taurus.load.BmpLoader;
import com.peltevel.apps.taurus.load.ImageMetadata;
import com.peltevel.apps.taurus.load.LoadOwnerBF;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.graphics.ViewUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class KeywordBaseFragment extends BaseFragment {
    // region 常量、成员变量
    protected ImageView mMajorImg;
    protected ViewGroup mViewRoot;
    protected String mPicId;
    protected int mLayout;
    protected ProgressBar mLoadingBar;
    protected BmpLoadResult mShareBmpLoadResult;

    /**
     * Read once at construction; subclasses divide scaled pixel sizes by it to get text sizes.
     */
    protected final float mDeviceDensity;
    /**
     * Background bitmaps keyed by the view that shows them, so each view holds one entry;
     * onDestroyView recycles every value and clears the map.
     */
    protected Map<View, Bitmap> mBmpMap;

    /**
     * Built with this fragment and handed to every BmpLoader request made here.
     */
    private LoadOwnerBF mLoadOwner;
    /**
     * Metadata of the latest loadMajorImg request that had a URL; requests without a URL leave it
     * unchanged.
     */
    private ImageMetadata meta;
    protected KeywordPage mPage;
    // endregion

    public KeywordBaseFragment() {
        this.mDeviceDensity = Configs.obtainDensity(TaurusInitializer.getApp());
        this.mBmpMap = new HashMap<>();
        this.mLoadOwner = new LoadOwnerBF(this);
    }

    /**
     * Branches on the runtime subclass. The first page returns {text offset, title image offset}
     * against reference heights 1056.55 and 1100: at devicePointHeight 960 that is {(96.55)*29/70
     * ≈ 40, 140*29/70 = 58}. The content page returns {deltaY, deltaZ} based on how far
     * deviceHWScale falls below 16:9. Any other subclass gets one value: scale 1.5 gives
     * 316.8*(1.778-1.5) ≈ 88.
     */
    protected float[] getDelta() {
        float[] deltaPos;
        if (this instanceof KeywordDetailsFirstFragment) {
            final float deviceHeight = Configs.devicePointHeight;
            float diff = (1056.55f - deviceHeight) * 29f / 70f;
            float diff1 = (1100f - deviceHeight) * 29f / 70f;
            Logger.d(getClass(), "关键字详情首页标题文本距离距离背景图图底部距离Δy ="+ diff + ", 标题图片距离背景图图底部距离 = "+ diff1);
            return new float[]{diff, diff1};
        } else if (this instanceof KeywordDetailsContentFragment) {
            // Example traces, with delta = 16/9 − scale. Scale 1.6 gives delta 0.178, which is the
            // middle branch: deltaY = 64 and deltaZ ≈ 24.9. Scale 2.0 gives delta −0.222: deltaY =
            // 0 and deltaZ ≈ −31.1 − 40 = −71.1. Scale 1.333 gives delta 0.444: deltaY is capped
            // at 100 and deltaZ ≈ 62.2 + 30 = 92.2.
            float changeRate = Configs.deviceHWScale;
            float delta = 16.0f/9.0f - changeRate;
            // deltaX only appears in the log line; it is not returned.
            float deltaX = delta;
            float deltaY;
            float deltaZ;
            if(changeRate > 16.0f/9.0f) {
                deltaY = 0;
                deltaZ = 140f * delta + (360 * delta -0) /2.0f;
            } else if(changeRate < 3f/2) {
                deltaY = 100f;
                deltaZ= 140f * delta + (360 * delta -100) /2.0f;
            }else{
                deltaY = 360f * delta;
                deltaZ = 140f * delta;
            }
            Logger.d(getClass(), "关键字详情内容页" + "Δx=" + deltaX + ", Δy=" + deltaY + ", Δz=" + deltaZ);
            return new float[]{deltaY, deltaZ};
        } else {
            float changeRate = Configs.deviceHWScale;
            float delta = 316.8f * (16 / 9f - changeRate);
            Logger.d(getClass(), "关键字详情尾页Δy =" + delta);
            return new float[]{delta};
        }
    }

    public ImageMetadata getMeta() {
        return meta;
    }

    public final BmpLoadResult getShareBmpLoadResult() {
        return mShareBmpLoadResult;
    }

    /**
     * imageMetadata must be non-null; a null URL path means nothing is loaded and the view keeps
     * its current background.
     */
    protected final void loadBackground(final View view, final ImageMetadata imageMetadata) {
        if (!(imageMetadata.getUrlPath() == null)) {
            new BmpLoader().loadBmp(imageMetadata, this.mLoadOwner, new ILoadResultHandle<BmpLoadResult>() {
                public void onResultHandle(BmpLoadResult bmpLoadResult) {
                    if (bmpLoadResult != null) {
                        Bitmap bmp = bmpLoadResult.getBmp();
                        if (bmp != null && !bmp.isRecycled()) {
                            if (view != null) {
                                // The view was torn down while loading, so the bitmap is freed
                                // instead of being attached to a dead view.
                                if (KeywordBaseFragment.this.ismDestroyViewFlag()) {
                                    bmp.recycle();
                                } else {
                                    view.setBackgroundDrawable(new BitmapDrawable(bmp));
                                    // Recorded so onDestroyView can detach and recycle it.
                                    KeywordBaseFragment.this.mBmpMap.put(view, bmp);
                                }
                            } else {
                                bmp.recycle();
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * A null URL only hides the loading bar. Otherwise the image is loaded as ARGB_8888, and the
     * callback stores the result and hides the bar even when the result is null.
     */
    protected final void loadMajorImg(ImageMetadata imageMetadata) {
        if (imageMetadata.getUrlPath() == null) {
            ViewUtil.setViewVisibility(mLoadingBar, View.GONE);
        } else {
            meta = imageMetadata;
            new BmpLoader(Bitmap.Config.ARGB_8888).loadBmp(imageMetadata, this.mLoadOwner, new ILoadResultHandle<BmpLoadResult>() {
                public void onResultHandle(BmpLoadResult bmpLoadResult) {
                    mShareBmpLoadResult = bmpLoadResult;
                    ViewUtil.setViewVisibility(mLoadingBar, View.GONE);
                    if (bmpLoadResult != null) {
                        Bitmap bmp = bmpLoadResult.getBmp();
                        if (bmp != null && !bmp.isRecycled()) {
                            if (mMajorImg != null) {
                                if (KeywordBaseFragment.this.ismDestroyViewFlag()) {
                                    bmp.recycle();
                                    // Cleared so getShareBmpLoadResult and onDestroyView never
                                    // hand out the recycled bitmap.
                                    mShareBmpLoadResult = null;
                                } else {
                                    // FIT_XY stretches the bitmap to the view, whose width is then
                                    // forced to the full device width.
                                    KeywordBaseFragment.this.mMajorImg.setScaleType(ImageView.ScaleType.FIT_XY);
                                    KeywordBaseFragment.this.mMajorImg.setImageBitmap(bmp);
                                    RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) KeywordBaseFragment.this.mMajorImg.getLayoutParams();
                                    localLayoutParams.width = (int) Configs.devicePointWidth;
                                    KeywordBaseFragment.this.mMajorImg.setLayoutParams(localLayoutParams);
                                }
                            } else {
                                bmp.recycle();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The main image is detached before its bitmap is recycled, so the ImageView is not left
     * holding a recycled bitmap. The same is done for each tracked background.
     */
    public void onDestroyView() {
        super.onDestroyView();
        Bitmap bmp = null;
        if (this.mShareBmpLoadResult != null) {
            bmp = this.mShareBmpLoadResult.getBmp();
        }
        if (bmp != null && !bmp.isRecycled()) {
            if (this.mMajorImg != null) {
                this.mMajorImg.setImageBitmap(null);
            }
            bmp.recycle();
        }
        this.mShareBmpLoadResult = null;
        if (this.mBmpMap != null && this.mBmpMap.size() > 0) {
            Iterator<Map.Entry<View, Bitmap>> iterator = this.mBmpMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<View, Bitmap> entry = iterator.next();
                entry.getKey().setBackgroundDrawable(null);
                Bitmap bitmap1 = entry.getValue();
                if (bitmap1 != null) {
                    bitmap1.recycle();
                }
            }
            this.mBmpMap.clear();
        }
    }
}

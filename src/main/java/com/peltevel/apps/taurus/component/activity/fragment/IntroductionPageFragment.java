/*
 * Builds the introduction pager shown on the splash screen. Creating the view starts
 * DecodeBmpToImageViewTask, which decodes each drawable in pics in the background. It crops an
 * image when its height-to-width ratio is not within 0.1 of the device's, keeps it in listBitmap
 * for later recycling, and hands it to the UI thread. There, every image but the last gets its own
 * ImageView page, and the last fills the inflated last page with its start button. Once all images
 * are handled the pager adapter is set over views, and destroying the view recycles every decoded
 * bitmap and empties views.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.adapter.SimplePagerAdapter;
import com.peltevel.apps.config.Configs;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.SplashActivity;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.graphics.BmpUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class IntroductionPageFragment extends BaseFragment{
    private View mContainer;
    private ViewPager viewPager;
    private LinearLayout mDotsContainer;
    /**
     * Pages in display order, filled by onProgressUpdate and handed to the pager adapter in
     * onPostExecute.
     */
    private List<View> views = new ArrayList<View>();
    //引导图片资源
    private static final int[] pics = {R.drawable.guide1};
    private View lastView;
    private ImageView lastPageImage;
    private Button goExperienceBtn;
    //异步加载引导页图片
    private List<Bitmap> listBitmap = new ArrayList<>();

    public static IntroductionPageFragment newInstance(){
        IntroductionPageFragment fragment = new IntroductionPageFragment();
        return fragment;
    }


    /**
     * Decoding and cropping run on a background thread, and each result is published with its
     * index so pages are built on the UI thread in order.
     */
    class DecodeBmpToImageViewTask extends AsyncTask<Void, Object, Void>{
        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < pics.length; i++) {
                Bitmap bitmap = readBitmap(mContext, pics[i]);
                // Only images whose ratio differs from the screen's by 0.1 or more are cropped.
                // cutBitmap returns the same object when it does not crop, which is why the
                // original is recycled only when the two differ.
                if (!isEquealScale(mContext, pics[i])) {
                    Bitmap cutBmp = cutBitmap(bitmap);
                    // 裁切生成了新图片时释放原图
                    if (cutBmp != bitmap && bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmap = cutBmp;
                }
                // Every result, cropped or not, is recorded so onDestroyView can recycle it.
                listBitmap.add(bitmap);
                publishProgress(bitmap, i);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs after the progress updates published before it, so views already holds a page
            // for each image when the adapter is created.
            SimplePagerAdapter pagerAdapter = new SimplePagerAdapter(views);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        @Override
        public void onProgressUpdate(Object... values) {
            Bitmap bmp = (Bitmap) values[0];
            int index = (int) values[1];
            // Pages before the last are black-backed ImageViews stretched with FIT_XY. The last
            // image goes into the inflated lastView, which carries the start button.
            if (index < pics.length - 1) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT);
                ImageView view = new ImageView(mContext);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setBackgroundColor(mContext.getResources().getColor(R.color.black));
                view.setLayoutParams(lp);
                view.setImageBitmap(bmp);
                views.add(view);
            } else {
                // 最后一张图片
                lastPageImage.setImageBitmap(bmp);
                views.add(lastView);
            }
        }
    }

    //切图片
    public Bitmap cutBitmap(Bitmap bitmap){
        // Only a bitmap wider than the screen is cropped, and only when its screen-ratio height is
        // less than its real height. The crop keeps the full width and that height, taking 35
        // percent of the excess from the top. Example: 1080x2400 on a 720x1280 screen gives 1080 *
        // 1280 / 720 = 1920, so (2400 - 1920) * 0.35 = 168 rows are cut from the top and rows 168
        // to 2087 are kept. Otherwise the input is returned unchanged, and a null or recycled
        // input returns null.
        int bmpWidth=0;
        int bmpHeight=0;
        if(bitmap!=null && !bitmap.isRecycled()){
            bmpWidth=bitmap.getWidth();
            bmpHeight=bitmap.getHeight();
            //先压缩缩放到屏幕大小，然后做裁剪
            if(bmpWidth>Configs.devicePointWidth ){
                //压缩后的宽占满屏幕宽
                float newBitmapHeight=((bmpWidth*Configs.devicePointHeight))/(Configs.devicePointWidth);
                Logger.d(getClass(), "计算压缩后的高= " + newBitmapHeight);
                if(newBitmapHeight<bmpHeight){
                    //压缩后的高度同样要满屏
                    //裁切高度尺寸
                    int distance = (int) ((bmpHeight-newBitmapHeight) * 0.35);
                    Logger.d(getClass(), "图片顶部需要裁切的高是= " + distance);
                    bitmap = Bitmap.createBitmap(bitmap, 0, distance, bmpWidth, (int) newBitmapHeight);
                }
            }
        } else {
            bitmap=null;
        }
        return bitmap;
    }

    /**
     * Reads only the resource's dimensions, since inJustDecodeBounds decodes no pixels, and
     * compares height over width with Configs.deviceHWScale within 0.1. For example, a 720x1280
     * image gives 1.778, which counts as equal on a device ratio of 1.7 because the difference is
     * 0.078.
     */
    public boolean isEquealScale(Context context, int drawableId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), drawableId, options);
        int newOpts_outWidth = options.outWidth;
        int newOpts_outHeight = options.outHeight;
        boolean b = false;
        float bmpScale = newOpts_outHeight / (float)newOpts_outWidth;
        if (Math.abs(bmpScale-Configs.deviceHWScale) < 0.1) {
            b = true;
        }
        Logger.d(getClass(), "图片真实高度=" + newOpts_outHeight + ",宽度=" + newOpts_outWidth
                + ",图片高宽比= " + bmpScale + ",手机高宽比= " + Configs.deviceHWScale + ",高宽比是否相等 = " + b);
        return b;
    }

    //释放图片
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycles each bitmap the task produced, including those shown on pages, then empties the
        // list so a later view starts from nothing.
        if (listBitmap != null && listBitmap.size() > 0) {
            for (Bitmap b : listBitmap) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            listBitmap.clear();
        }
        // The pages hold the recycled bitmaps; a new view builds its own.
        views.clear();
    }

    @Override
    protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = inflater.inflate(R.layout.introduction_page_container, container, false);
        viewPager = (ViewPager) mContainer.findViewById(R.id.viewpager);
        mDotsContainer = (LinearLayout) mContainer.findViewById(R.id.dots);
        // lastView is inflated without a parent and joins the pager only through views.
        lastView = inflater.inflate(R.layout.introduction_last_page, null);
        lastPageImage = (ImageView) lastView.findViewById(R.id.last_introduce_image);
        goExperienceBtn = (Button) lastView.findViewById(R.id.start_btn);
        // 修改按钮位置
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) goExperienceBtn.getLayoutParams();
        // Start button size and bottom margin scale from a 720-wide design. With wScale720 1.5 the
        // button is 475 by 144 pixels.
        l.width = (int) (317 * Configs.wScale720);
        l.height = (int) (96 * Configs.wScale720);
        // 底部边距
        l.bottomMargin = (int)(66*Configs.wScale720);
        goExperienceBtn.setLayoutParams(l);
        // The click hands control to the hosting activity, which must be a SplashActivity for the
        // cast to succeed, and then stores the app version code.
        goExperienceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SplashActivity)getActivity()).startHomePage(false);
                AppIdDataHelper.storeAppVersionCode(getActivity());
            }
        });
        // 开启异步加载
        DecodeBmpToImageViewTask task = new DecodeBmpToImageViewTask();
        // A new task starts each time a view is built, matching onDestroyView, which frees the
        // previous view's bitmaps and pages.
        task.execute();

        return mContainer;
    }

    //读取图片
    public Bitmap readBitmap(Context context, int resId) {
        // The stream is closed in finally whether decoding succeeds or throws, and BmpUtil is
        // asked for the ALPHA_8 config.
        InputStream inputStream = context.getResources().openRawResource(resId);
        try {
            return BmpUtil.decodeStream(inputStream, null, Bitmap.Config.ALPHA_8);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

}

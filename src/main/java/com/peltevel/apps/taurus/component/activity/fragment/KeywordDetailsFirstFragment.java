/*
 * Cover page of the keyword details: a full-width main image and a caption block, one of two
 * layouts chosen by screen height. The image load starts in onInitView at device width, with
 * height following the aspect ratio. onInitViewAttribute then fixes the image height at 864 design
 * units and places the caption using getDelta's first-page offsets.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.KeywordPage;
import com.peltevel.apps.taurus.load.ImageMetadata;
import com.peltevel.apps.util.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * 首页
 */
public class KeywordDetailsFirstFragment extends KeywordBaseFragment {
    // region 常量，成员变量
    private static final String KEYWORDS_FIRSTPAGE = "keywords_firstpage";
    private RelativeLayout mTextLookLayout;
    private TextView mTextLook;
    // endregion

    public static KeywordDetailsFirstFragment newInstance(final KeywordPage firstPage) {
        KeywordDetailsFirstFragment fragment = new KeywordDetailsFirstFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEYWORDS_FIRSTPAGE, firstPage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        mViewRoot = (ViewGroup)inflater.inflate(R.layout.keyword_first_page, null);
        mMajorImg = (ImageView)mViewRoot.findViewById(R.id.firstpage_image);
        mLoadingBar= (ProgressBar)mViewRoot.findViewById(R.id.loading_image);
        // Screens of at least 1100 points use first_page_text2 and shorter ones first_page_text1;
        // onInitViewAttribute tests the same threshold, so the two checks must stay equal.
        int textLookRecourceId = Configs.devicePointHeight >= 1100f ? R.id.first_page_text2 : R.id.first_page_text1;
        mTextLookLayout = (RelativeLayout) mViewRoot.findViewById(textLookRecourceId);
        mTextLookLayout.setVisibility(View.VISIBLE);
        mTextLook = (TextView)mTextLookLayout.findViewById(R.id.text);
        Bundle localBundle = getArguments();
        mPage = (KeywordPage)localBundle.getSerializable(KEYWORDS_FIRSTPAGE);
        if (mPage != null) {
            mPicId = mPage.pic;
            mLayout = mPage.layout;
        }
        if (mPage != null) {
            // Only the width is fixed; the thumbnail height scales with the source aspect ratio.
            loadMajorImg(ImageMetadata.fqimage(mPage.pic).缩放参数((int)Configs.devicePointWidth, ImageMetadata.ThumbnailMode.指定目标图片宽度_高度等比缩放));
        }
        return mViewRoot;
    }

    @Override
    protected void onInitViewAttribute(Bundle saveInstanceState) {
        super.onInitViewAttribute(saveInstanceState);
        // {text offset, title image offset}; at height 960 this is about {40, 58}.
        final float[] delta = getDelta();
        final RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) mMajorImg.getLayoutParams();
        imageLayoutParams.height = (int) (Configs.wScale640 * 864.0F);
        mMajorImg.setLayoutParams(imageLayoutParams);

        final RelativeLayout.LayoutParams textBottomLayoutParams = (RelativeLayout.LayoutParams) mTextLookLayout.getLayoutParams();
        if(Configs.devicePointHeight >= 1100f){
            // Tall screens give the block whatever lies below 1000 design units. With height 1280
            // and wScale640 1.125: 1280 − 1125 = 155 px.
            textBottomLayoutParams.height = (int) (Configs.devicePointHeight - (1000F * Configs.wScale640));
        }else{
            // A page with caption text uses the text offset, otherwise the title image offset. At
            // height 1080 these are −9 px and 8 px, since 1080 lies between the two reference
            // heights.
            if(StringUtils.isNotEmpty(mPage.text)){
                textBottomLayoutParams.bottomMargin = (int)delta[0];
            }else{
                textBottomLayoutParams.bottomMargin= (int) delta[1];
            }
        }
        mTextLookLayout.setLayoutParams(textBottomLayoutParams);
        RelativeLayout.LayoutParams textLookLayoutParams = (RelativeLayout.LayoutParams) mTextLook.getLayoutParams();

        if(StringUtils.isNotEmpty(mPage.text)){
            textLookLayoutParams.height = (int) (64.0F * Configs.wScale640);
            mTextLook.setPadding((int) (34.0F * Configs.wScale640), 0, (int) (34.0F * Configs.wScale640), 0);
            // Alpha 128 makes the caption background about half transparent.
            mTextLook.getBackground().setAlpha(128);
            mTextLook.setTextSize(30.0F * Configs.wScale640 / this.mDeviceDensity);
            mTextLook.setText(mPage.text);
        }else{
            // An empty caption is hidden, but its layout params are still written back below.
            mTextLook.setVisibility(View.GONE);
        }
        Logger.d(getClass(), "关键字详情首页page.pageIcon = " + mPage.pageIcon);
        mTextLook.setLayoutParams(textLookLayoutParams);


    }
}

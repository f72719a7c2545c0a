/*
 * Middle keyword-detail page: a main image on top, then a text block with the page number (as text
 * or as a loaded icon), recommendation text and an optional text background. Sizes are in 640-wide
 * design units scaled by Configs.wScale640, and the number icon uses wScale720. The image height
 * and the text block's top margin are reduced by the getDelta offsets, which are fixed in the
 * constructor. newInstance supplies the KeywordPage argument that onInitView reads, and
 * onInitViewAttribute sizes the views that onInitView looked up.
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

public class KeywordDetailsContentFragment extends KeywordBaseFragment {
    // region 常量、成员变量
    private static final float INIT_TEXT_HEIGHT = 188f;
    /**
     * Design-unit top margin of the text block before the deltaZ offset is taken off.
     */
    private static final float INIT_BLANK_HEIGHT = 91f;
    /**
     * Design-unit image height before the deltaY offset is taken off.
     */
    private static final float INIT_IMAGE_HEIGHT = 640f;
    private static final String KEYWORDS_PAGE_NUM = "page";
    /**
     * Icon size in 720-wide design units, scaled by wScale720.
     */
    private static final float NUMBER_WIDTH_IMAGE = 145;
    private static final float NUMBER_HEIGHT_IMAGE = 214;
    /**
     * {deltaY, deltaZ} from the content-page branch of getDelta.
     */
    private final float[] delta;
    private RelativeLayout textBlockLayout;
    private TextView mPageNumTextView;
    private TextView mRecommendText;
    private View mLine;
    private RelativeLayout textBlockBackground;
    // endregion

    public KeywordDetailsContentFragment(){
        // Runs after the base constructor, so Configs must already hold the screen scale when the
        // fragment is created.
        this.delta = getDelta();
    }

    public static KeywordDetailsContentFragment newInstance(KeywordPage keywordPage) {
        KeywordDetailsContentFragment localArticlePageFragment = new KeywordDetailsContentFragment();
        Bundle localBundle = new Bundle();
        localBundle.putSerializable(KEYWORDS_PAGE_NUM, keywordPage);
        localArticlePageFragment.setArguments(localBundle);
        return localArticlePageFragment;
    }

    @Override
    protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        mViewRoot =(ViewGroup) inflater.inflate(R.layout.keyword_content_page, null);
        mMajorImg = (ImageView) mViewRoot.findViewById(R.id.middlepage_image);
        textBlockLayout = (RelativeLayout)mViewRoot.findViewById(R.id.text_block_layout);
        textBlockBackground = (RelativeLayout) mViewRoot.findViewById(R.id.middlepage_text_bg);
        mPageNumTextView = (TextView) mViewRoot.findViewById(R.id.keywords_number);
        mLine = mViewRoot.findViewById(R.id.keywords_line);
        mRecommendText = (TextView) mViewRoot.findViewById(R.id.keywords_text);
        mLoadingBar = (ProgressBar) mViewRoot.findViewById(R.id.loading_image);
        // Stored under the key that newInstance used.
        mPage = (KeywordPage)getArguments().getSerializable(KEYWORDS_PAGE_NUM);
        if (mPage != null) {
            mLayout = mPage.layout;
        }
        if (mRecommendText != null ){
            mRecommendText.setText(mPage.text);
            // Deferred by 10 ms so the text has been laid out and getLineCount reports the wrapped
            // line count. Up to 3 lines get spacing 12 and top padding 7 units; 4 lines get
            // spacing 6 and padding 4; 5 or more get padding −2. With wScale640 1.125 and 3 lines,
            // that is 13.5 px spacing and 7 px padding.
            mRecommendText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.d(KeywordDetailsContentFragment.class, "文本行数===" + mRecommendText.getLineCount());
                    int line = mRecommendText.getLineCount();
                    mRecommendText.setLineSpacing((line <= 3 ? (float) 12 : 6F) * Configs.wScale640, 1.0F);
                    final float padding = line <= 3 ? 9f : line == 4 ? 6f : 0f;
                    mRecommendText.setPadding(0,(int) ((padding - 2.0F) * Configs.wScale640), 0, 0);
                }
            }, 10);
        }
        return mViewRoot;
    }

    @Override
    protected void onInitViewAttribute(Bundle savedInstanceState) {
        RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) mRecommendText.getLayoutParams();
        localLayoutParams.width = (int) (Configs.wScale640 * 420.0F);
        mRecommendText.setLayoutParams(localLayoutParams);
        // Dividing the scaled pixel size by density converts it to density-independent units for
        // setTextSize.
        mRecommendText.setTextSize(28.0F * Configs.wScale640 / this.mDeviceDensity);


        RelativeLayout.LayoutParams iamjeLayout = (RelativeLayout.LayoutParams) this.mMajorImg.getLayoutParams();
        // Both ternary branches yield |delta[0]|, so the height always shrinks by the offset's
        // magnitude. With wScale640 1.125 and deltaY 64: (640 − 64) * 1.125 = 648 px.
        iamjeLayout.height = (int) (Configs.wScale640 * (INIT_IMAGE_HEIGHT - (delta[0] > 0 ? delta[0] : Math.abs(delta[0]))));
        mMajorImg.setLayoutParams(iamjeLayout);

        ViewGroup.MarginLayoutParams textBlockLayoutParams = (ViewGroup.MarginLayoutParams) textBlockLayout.getLayoutParams();
        // Likewise 91 − |deltaZ|. With deltaZ 24.9 and wScale640 1.125 this gives 74 px; deltaZ
        // 92.2 yields a margin of −1 px.
        textBlockLayoutParams.topMargin = (int) (Configs.wScale640 * (INIT_BLANK_HEIGHT - (delta[1] > 0 ? delta[1] : Math.abs(delta[1]))));
        textBlockLayoutParams.height = (int) (Configs.wScale640 * 188.0F);
        textBlockLayoutParams.rightMargin = (int) (55.0F * Configs.wScale640);
        RelativeLayout.LayoutParams textBlockChildBgLayoutParams = (RelativeLayout.LayoutParams) mLine.getLayoutParams();
        textBlockChildBgLayoutParams.height = (int) (188.0F * Configs.wScale640);
        textBlockChildBgLayoutParams.rightMargin = (int) (32.0F * Configs.wScale640);
        // A non-blank pageIcon other than "0" means icon mode. The number view is sized to the
        // icon and gets the loaded image as its background, with no text. Otherwise the page
        // number is drawn as bold text.
        if (StringUtils.isNotBlank(mPage.pageIcon) && !StringUtils.equals(mPage.pageIcon, "0")){
            textBlockLayoutParams.leftMargin = 0;
            textBlockChildBgLayoutParams.leftMargin = 0;
            int pageNumberWidth = (int) (NUMBER_WIDTH_IMAGE * Configs.wScale720);
            int pageNumberHeight = (int) (NUMBER_HEIGHT_IMAGE * Configs.wScale720);
            RelativeLayout.LayoutParams numberLayoutParams = (RelativeLayout.LayoutParams) mPageNumTextView.getLayoutParams();
            numberLayoutParams.width = pageNumberWidth;
            numberLayoutParams.height = pageNumberHeight;
            mPageNumTextView.setLayoutParams(numberLayoutParams);
            ImageMetadata pageNumberMeta = ImageMetadata.fqimage(mPage.pageIcon)
                            .缩放参数(pageNumberWidth, ImageMetadata.ThumbnailMode.限定短边_长边自适应缩放, pageNumberHeight)
                            .裁剪参数(pageNumberWidth, ImageMetadata.CropAnchor.正中, pageNumberHeight);
            loadBackground(mPageNumTextView,pageNumberMeta);
        }else{
            textBlockChildBgLayoutParams.leftMargin = (int) (32.0F * Configs.wScale640);
            textBlockLayoutParams.leftMargin = (int) (40.0F * Configs.wScale640);
            mPageNumTextView.getPaint().setFakeBoldText(true);
            mPageNumTextView.setTextSize(30.0F * Configs.wScale640 / this.mDeviceDensity);
            mPageNumTextView.setText(mPage.pageNum);

        }
        mLine.setLayoutParams(textBlockChildBgLayoutParams);
        textBlockLayout.setLayoutParams(textBlockLayoutParams);
        // The bitmap is requested at exactly the image view's width and computed height, cropped
        // around the centre.
        int imageWidth = (int)Configs.devicePointWidth;
        int imageHeight = iamjeLayout.height;
        ImageMetadata majorImgMetadata = ImageMetadata.fqimage(mPage.pic)
                .缩放参数(imageWidth, ImageMetadata.ThumbnailMode.限定短边_长边自适应缩放, imageHeight)
                .裁剪参数(imageWidth, ImageMetadata.CropAnchor.正中, imageHeight);
        loadMajorImg(majorImgMetadata);


        // 加载背景图
        if (StringUtils.isNotBlank(mPage.textBg) && !StringUtils.equals(mPage.textBg, "0")) {
            int imgWidth = (int) Configs.devicePointWidth;
            int imgHeight = (int) (Configs.devicePointHeight - (iamjeLayout.height) - (134F - 38F) * Configs.wScale720);
            ImageMetadata imgMetadata = ImageMetadata.fqimage(mPage.textBg)
                    .缩放参数(imgWidth, ImageMetadata.ThumbnailMode.限定短边_长边自适应缩放, imgHeight)
                    .裁剪参数(imgWidth, ImageMetadata.CropAnchor.上方, imgHeight);
            loadBackground(textBlockBackground, imgMetadata);
        }

    }
}

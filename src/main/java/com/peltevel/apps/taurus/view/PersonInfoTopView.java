/*
 * Builds, in code, a centred vertical stack of a circular avatar and one line of white text, with
 * sizes scaled by Configs.wScale640. Callers set the avatar, a background on the inner container
 * and a two-part text. The bitmap last passed to setHeadPortrait(Bitmap) is held here and recycled
 * when it is replaced or when recycleBmps is called.
 */
package com.peltevel.apps.taurus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.util.graphics.BmpUtil;
import com.peltevel.apps.util.graphics.ViewUtil;

/**
 * 顶部个人信息view：头像和文字
 *
 */
public class PersonInfoTopView extends RelativeLayout {
	private LinearLayout mContainer;
	private HeadPortraitView mImg;
	private TextView mInfo;
	/**
	 * Updated only by setHeadPortrait(Bitmap); the resource-id overload leaves it unchanged.
	 */
	private Bitmap bmp;

	public PersonInfoTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PersonInfoTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PersonInfoTopView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setLayerType(View.LAYER_TYPE_HARDWARE, null);

		RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		containerLp.addRule(CENTER_IN_PARENT);
		mContainer = new LinearLayout(getContext());
		mContainer.setOrientation(LinearLayout.VERTICAL);
		mContainer.setGravity(Gravity.CENTER);
		addView(mContainer, containerLp);

		// 头像imgview
		LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(
				(int) (157f * Configs.wScale640), (int) (157f * Configs.wScale640));
		mImg = new HeadPortraitView(getContext());
		mImg.setScaleType(ImageView.ScaleType.FIT_XY);
		mContainer.addView(mImg, imgLp);
		// 文字
		LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		infoLp.topMargin = (int) (24f * Configs.wScale640);
		mInfo = new TextView(getContext());
		mInfo.setTextColor(Color.WHITE);
		mInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				36f * Configs.wScale640);
		mContainer.addView(mInfo, infoLp);
	}

	/**
	 * Frees both the held avatar bitmap and the container's background drawable, while the views
	 * still reference them.
	 */
	public void recycleBmps() {
		BmpUtil.recycleBmp(bmp);
		BmpUtil.recycleDrawable(mContainer.getBackground());
	}

	/**
	 * The background goes on the inner container, not on this layout, so recycleBmps can find it
	 * there.
	 */
	public void setBackground(int resId) {
		ViewUtil.setBackground(mContainer, resId);
	}

	public void setBackground(Bitmap bmp) {
		ViewUtil.setBackground(mContainer, bmp);
	}

	public void setHeadPortrait(int resId) {
		ViewUtil.setImage(mImg, resId);
	}

	/**
	 * The new image is set before the previous bitmap is recycled, so the avatar view is never
	 * left showing the freed one.
	 */
	public void setHeadPortrait(Bitmap bmp) {
		ViewUtil.setImage(mImg, bmp);
		BmpUtil.recycleBmp(this.bmp);
		this.bmp = bmp;
	}

	/**
	 * Joins text, a space and text2, with null treated as empty, then makes everything after the
	 * space smaller and gives it the ring colour. For example, "ab" and "cd" give "ab cd"; len is
	 * 2, so both spans cover indices 3 to 5, which is "cd".
	 */
	public void setInfo(String text, String text2) {
		CharSequence str = TextUtils.concat(text == null ? "" : text, " ", text2 == null ? "" : text2);
		SpannableStringBuilder sb = new SpannableStringBuilder(str);
		int len = text == null ? 0 : text.length();
		sb.setSpan(new AbsoluteSizeSpan((int) (28f * Configs.wScale640)),
				len + 1, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		sb.setSpan(new ForegroundColorSpan(
				getResources().getColor(R.color.circle_color)), len + 1,
				str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mInfo.setText(sb);
	}
}

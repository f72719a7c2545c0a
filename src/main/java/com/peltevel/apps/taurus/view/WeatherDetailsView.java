/*
 * Builds the bottom weather panel in code, sized from the device height. init computes a blank top
 * margin and a panel height, lays a two-band gradient, and over it adds a transparent container
 * holding a shop button with a hidden new-indicator, weather text, temperature range, current
 * temperature, suggestion text and a change button. Each child gets one of the public ids so other
 * code can look it up and fill it; only the change label gets text here. getBlankHeight exposes
 * the computed top margin.
 */
package com.peltevel.apps.taurus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.util.graphics.ViewUtil;

/**
 * 根据不同的屏幕，设置WeatherDetails view的高度
 */
public class WeatherDetailsView extends RelativeLayout
{
	/**
	 * Child ids, the R ids under which HomepageCenterFragment looks the children up. The BELOW
	 * rules refer to SHOP_REL_ID and WEATHER_TEXT_ID, so these ids must stay distinct.
	 */
	public static final int SHOP_REL_ID = R.id.main_fragment_enter_title;
	public static final int SHOP_IMG_ID = R.id.daily_attire_enter_brand;
	public static final int SHOP_NEW_ID = R.id.daily_attire_enter_brand_new;
	public static final int WEATHER_TEXT_ID = R.id.weather_details;
	public static final int RANGTEMP_TEXT_ID = R.id.temp_range;
	public static final int SUGGEST_TEXT_ID = R.id.suggest;
	public static final int CHANGE_TEXT_ID = R.id.change_homepage_pic;
	public static final int CURR_TEMP_ID = R.id.current_tempture;
	public static final int CHANGE_TEXT_CONTAINER_ID = R.id.hidden_or_show;
	private float marginTop;//顶部容器的高度

	public WeatherDetailsView(Context context)
	{
		super(context);
		init(context);
	}

	public WeatherDetailsView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		init(context);
	}

	public WeatherDetailsView(Context context,AttributeSet attrs,int defStyle)
	{
		super(context,attrs,defStyle);
		init(context);
	}

	private void init(Context context)
	{
		// Vertical factor against a 1280-pixel reference height: 1280 gives 1.0, 1920 gives 1.5.
		// Most vertical sizes below use it, while horizontal margins and padding use
		// Configs.wScale720.
		float scale = Configs.devicePointHeight / (float)1280;

		//根据天气界面被压缩的高度计算顶部条形视图的高度
		float zoom_square = Configs.devicePointHeight - 96.0f * scale;
		// The height left after subtracting 96 * scale is split 39/74 into blank top space and
		// 35/74 into the panel; at 1280 this gives 1184, a marginTop of 624 and a panel of 560,
		// and at 1920 it gives 1776, 936 and 840.
		marginTop = 39.0f * zoom_square / 74.0f;
		float weatherDetailsViewHeight = zoom_square - marginTop;
		int gradientHeight = (int)weatherDetailsViewHeight;

		//添加渐变色区域
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,gradientHeight);
		params.setMargins(0,(int)marginTop,0,0);
		params.addRule(ALIGN_BOTTOM);
		// The gradient is added first and the container next with the same size and top margin, so
		// the container's children draw over the gradient.
		addGradient(params);
		//创建容器
		LayoutParams params_trans = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,gradientHeight);
		params_trans.setMargins(0,(int)marginTop,0,0);
		params_trans.addRule(ALIGN_BOTTOM);
		RelativeLayout tphiWBits_trans = new RelativeLayout(getContext());
		addView(tphiWBits_trans,params_trans);
		// A bottom padding of 34 * scale keeps the bottom-anchored children off the panel's lower
		// edge.
		tphiWBits_trans.setPadding((int)(32.0f * Configs.wScale720),0,(int)(32.0f * Configs.wScale720),(int)(34.0f * scale));

		//创建控制中有关商店的布局
		LayoutParams shopParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The shop block sits 56 * scale below the container top; the weather text is placed under
		// it through SHOP_REL_ID.
		shopParams.setMargins((int)(14.0f * Configs.wScale720),(int)(56 * scale),0,0);

		RelativeLayout shopRelLayout = new RelativeLayout(getContext());
		shopRelLayout.setId(SHOP_REL_ID);
		tphiWBits_trans.addView(shopRelLayout,shopParams);//添加商店相关布局

		LayoutParams shopImgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		shopImgParams.addRule(CENTER_VERTICAL);

		ImageView shopImage = new ImageView(context);
		shopImage.setId(SHOP_IMG_ID);
		shopImage.setScaleType(ImageView.ScaleType.FIT_XY);
		ViewUtil.setImage(shopImage,R.drawable.selector_btn_shop);
		shopRelLayout.addView(shopImage,shopImgParams);//添加商店图标

		LayoutParams shopNewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The indicator is pinned to the top and offset 70 * wScale720 to the right, over the shop
		// icon; it starts GONE.
		shopNewParams.setMargins((int)(70 * Configs.wScale720),0,0,0);
		shopNewParams.addRule(ALIGN_PARENT_TOP);

		ImageView imageView_shopNew = new ImageView(context);
		imageView_shopNew.setId(SHOP_NEW_ID);
		ViewUtil.setViewVisibility(imageView_shopNew,View.GONE);
		ViewUtil.setImage(imageView_shopNew,R.drawable.indicator);
		shopRelLayout.addView(imageView_shopNew,shopNewParams);//添加new图标

		//创建控制中有关天气的文本布局，作为大控制的一部分
		LayoutParams weatherTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		weatherTextParams.addRule(BELOW,SHOP_REL_ID);
		weatherTextParams.addRule(ALIGN_PARENT_LEFT);
		// Heights below 1280 get a smaller gap: at 960 the scale is 0.75 and the gap 7.5,
		// truncated to 7 px; at 1280 it is 22 px.
		float spaceBelowCtrlPan = Configs.devicePointHeight < 1280 ? (10.0f * scale) : (22.0f * scale);//针对窄屏幕,超窄超长屏幕的特殊处理
		weatherTextParams.setMargins(0,(int)spaceBelowCtrlPan,0,0);

		TextView textView_weather = new TextView(context);
		// Unlike its sibling texts, this size follows the width factor wScale720, not the height
		// factor.
		textView_weather.setTextSize(TypedValue.COMPLEX_UNIT_PX,40.0f * Configs.wScale720);
		textView_weather.setTextColor(getResources().getColor(R.color.white));
		textView_weather.setShadowLayer(1.0f,0.0f,2.0f,getResources().getColor(R.color.text_shadow_color));
		textView_weather.setId(WEATHER_TEXT_ID);
		tphiWBits_trans.addView(textView_weather,weatherTextParams);

		LayoutParams rangTempParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Chained below the weather text through WEATHER_TEXT_ID, so the range line moves down
		// when the weather text grows.
		rangTempParams.addRule(BELOW,WEATHER_TEXT_ID);
		rangTempParams.addRule(ALIGN_PARENT_LEFT);

		TextView textView_rangTemp = new TextView(context);
		textView_rangTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX,40.0f * scale);
		textView_rangTemp.setTextColor(getResources().getColor(R.color.white));
		textView_rangTemp.setShadowLayer(1.0f,0.0f,2.0f,getResources().getColor(R.color.text_shadow_color));
		textView_rangTemp.setId(RANGTEMP_TEXT_ID);
		tphiWBits_trans.addView(textView_rangTemp,rangTempParams);

		//当前温度
		LayoutParams currTempParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		currTempParams.addRule(ALIGN_PARENT_BOTTOM);
		currTempParams.addRule(ALIGN_PARENT_LEFT);
		//针对窄屏幕,超窄超长屏幕的特殊处理
		float dp5 = 5.0f * scale;
		float dp10 = 10.0f * scale;
		// The same short-screen rule as above: 5 * scale below 1280, otherwise 10 * scale, which
		// is 10 px at 1280.
		float spaceBelowCurrTemp = Configs.devicePointHeight < 1280 ? dp5 : dp10;
		currTempParams.setMargins(0,0,0,(int)spaceBelowCurrTemp);

		TextView textView_currTemp = new TextView(context);
		textView_currTemp.setTypeface(Configs.robotoThin);
		textView_currTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX,200.0f * scale);
		textView_currTemp.setTextColor(getResources().getColor(R.color.white));
		textView_currTemp.setShadowLayer(1.0f,0.0f,2.0f,getResources().getColor(R.color.text_shadow_color));
		textView_currTemp.setId(CURR_TEMP_ID);
		tphiWBits_trans.addView(textView_currTemp,currTempParams);

		//穿衣建议
		LayoutParams suggestTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Anchored to the same bottom-left corner as the current temperature but without its
		// margin, so the two overlap unless one is hidden or empty.
		suggestTextParams.addRule(ALIGN_PARENT_BOTTOM);
		suggestTextParams.addRule(ALIGN_PARENT_LEFT);

		TextView textView_suggest = new TextView(context);
		textView_suggest.setId(SUGGEST_TEXT_ID);
		textView_suggest.setTextSize(TypedValue.COMPLEX_UNIT_PX,32.0f * scale);
		textView_suggest.setTextColor(getResources().getColor(R.color.white));
		textView_suggest.setShadowLayer(1.0f,0.0f,2.0f,getResources().getColor(R.color.text_shadow_color));
		tphiWBits_trans.addView(textView_suggest,suggestTextParams);

		//创建换一换
		LayoutParams voteChangePanParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		voteChangePanParams.addRule(ALIGN_PARENT_BOTTOM);
		voteChangePanParams.addRule(ALIGN_PARENT_RIGHT);
		// The change button sits bottom-right, 50 * scale above the padded bottom edge and 12 *
		// wScale720 from the right.
		voteChangePanParams.setMargins(0,0,(int)(12.0f * Configs.wScale720),(int)(50.0f * scale));

		RelativeLayout voteChangePan = new RelativeLayout(context);
		voteChangePan.setId(CHANGE_TEXT_CONTAINER_ID);
		voteChangePan.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_change));
		tphiWBits_trans.addView(voteChangePan,voteChangePanParams);

		LayoutParams textChangeParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		textChangeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		TextView textView_change = new TextView(context);
		textView_change.setId(CHANGE_TEXT_ID);
		textView_change.setTextSize(TypedValue.COMPLEX_UNIT_PX,40.0f * scale);
		textView_change.setTextColor(getResources().getColor(R.color.white));
		textView_change.setShadowLayer(1.0f,0.0f,2.0f,getResources().getColor(R.color.change_text_shadow_color));
		// This label is the only text set here; the other text views start empty.
		textView_change.setText(getResources().getString(R.string.nagetive_vote_change));
		textView_change.setGravity(Gravity.CENTER);
		voteChangePan.addView(textView_change,textChangeParams);
	}

	/**
	 * 添加渐变效果
	 */
	private void addGradient(LayoutParams layoutParams)
	{
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		addView(linearLayout,layoutParams);//添加渐变图及色块

		// Both bands have zero height, so the panel height is split 3:2 by weight; a 560 px panel
		// gives 336 px of the first gradient above 224 px of the second.
		int gradientWeight1 = 3;
		int gradientWeight2 = 2;

		LinearLayout.LayoutParams gradientParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,gradientWeight1);
		ImageView imageView_gradient1 = new ImageView(getContext());
		imageView_gradient1.setBackgroundResource(R.drawable.gradient_shape_bottom2);
		linearLayout.addView(imageView_gradient1,gradientParams1);

		LinearLayout.LayoutParams gradientParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,gradientWeight2);
		ImageView imageView_gradient2 = new ImageView(getContext());
		imageView_gradient2.setBackgroundResource(R.drawable.gradient_shape_bottom1);
		linearLayout.addView(imageView_gradient2,gradientParams2);

	}

	public float getBlankHeight()
	{
		// The blank height above the panel, e.g. 624 px at a 1280 device height.
		return marginTop;
	}
}

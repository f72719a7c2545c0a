/*
 * Shows the selected-brand web page inside the JumpWebFragment base, passing it a target path with
 * a cache-friendly timestamp. When the page opens an item, the cached ViewItemJump override builds
 * entry code 5 plus page type, the "volumn" and "page" extras and the page title. It returns them
 * as a map and also sends them as a tracking event. Sharing runs the base share step, then opens a
 * Share dialog whose shop-share track entity is built from the same page info and the city code.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.os.Bundle;

import com.peltevel.apps.config.Env;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.sns.Share;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.TrackSharePageEntity;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.taurus.web.ViewItemJump;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class SelectedBrandFragment extends JumpWebFragment {

	public SelectedBrandFragment() {
		// The params map is built once here, so the timestamp is fixed when the fragment is
		// constructed, not when the page loads.
		super(getParams(), Pages.精选品牌);
	}

	/**
	 * Release example: at 7,200,000 ms since the epoch the division gives ts=2, and every call
	 * before 10,800,000 ms also gives 2, so the URL stays the same for that hour; in debug mode
	 * the raw milliseconds make each URL distinct.
	 */
	private static LinkedHashMap<String, String> getParams() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// 非调试模式下时间戳按小时取整，以便利用缓存
		params.put("to", "/m/taurus/sugar_shop_index.html"
				+ "?ts="
				+ (Env.isDebug() ? System.currentTimeMillis() : System.currentTimeMillis()
						/ 3600000L));
		return params;
	}

	@Override
	public String getFragmentName() {
		return mContext.getString(R.string.fragment_name_for_track_brands);
	}

	@Override
	protected ViewItemJump obtainViewItemJump() {
		// Created lazily and kept in viewItemJump, so later calls reuse the same instance and its
		// override.
		if (viewItemJump == null) {
			viewItemJump = new ViewItemJump(mContext) {
				@Override
				protected Map<String, Object> beforeJumpToItemDetail(Item itemEntity) {
					// With no pageInfo every value stays empty, and the checks below turn the two
					// extras into "0", giving the JSON array 5, "", "0", "0", "".
					String pageType = "", pageExtra1 = "", pageExtra2 = "", pageExtra3 = "";
					if (pageInfo != null) {
						pageType = pageInfo.pageType != null ? pageInfo.pageType : "";

						// pageExtra1对应期刊刊号
						pageExtra1 = pageInfo.extra != null ? pageInfo.extra.get("volumn") : "";

						// pageExtra2对应页面位置
						pageExtra2 = pageInfo.extra != null ? pageInfo.extra.get("page") : "";

						// pageExtra3对应页面标题
						pageExtra3 = pageInfo.pageTitle != null ? pageInfo.pageTitle : "";
					}

					// isNotEmpty treats null as empty, so a missing "volumn" or "page" key in
					// extra also becomes "0".
					pageExtra1 = StringUtils.isNotEmpty(pageExtra1) ? pageExtra1 : "0";
					pageExtra2 = StringUtils.isNotEmpty(pageExtra2) ? pageExtra2 : "0";

					// 参数名_查看商品入口代码, 不同页面进入单品详情页带的参数
					JSONArray pageParamsJson = new JSONArray();
					int page_code = 5;// 精选品牌的入口代码
					pageParamsJson.put(page_code);
					pageParamsJson.put(pageType);
					pageParamsJson.put(pageExtra1);
					pageParamsJson.put(pageExtra2);
					pageParamsJson.put(pageExtra3);

					// The map returned from this hook holds the entry code and the JSON array, as
					// a string, under the two keys below.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("\u53c2\u6570\u540d_\u67e5\u770b\u5546\u54c1\u5165\u53e3\u4ee3\u7801", page_code);
					map.put("\u4e0d\u540c\u9875\u9762\u8fdb\u5165\u5355\u54c1\u8be6\u60c5\u9875\u5e26\u7684\u53c2\u6570",
							pageParamsJson.toString());

					TrackHelper.track(mContext, TaurusTrackEvent._58_点击查看商品, itemEntity._id,
							page_code, pageType, pageExtra1, pageExtra2, pageExtra3);
					return map;
				}
			};
		}
		return viewItemJump;
	}

	@Override
	protected void onDo(Bundle savedInstanceState) {
		super.onDo(savedInstanceState);
		// Sliding is turned off only when the host is HomePageActivity; other hosts are left as
		// they are.
		if (mContext instanceof HomePageActivity) {
			((HomePageActivity) mContext).setCanSliding(false, false);
		}
	}

	@Override
	protected void shareWebView() {
		super.shareWebView();
		String extra1 = pageInfo.extra.get("volumn");
		String extra2 = pageInfo.extra.get("page");
		// Track parameters are positional: page type, the "volumn" and "page" extras, then the
		// current city code or its default.
		Object[] track_params = new Object[] { pageInfo.pageType, extra1, extra2,
				AppIdDataHelper.getCityCodeOrDefault(), };
		TrackSharePageEntity trackEntity = new TrackSharePageEntity(
				TrackSharePageEntity.SharePageTrackEvent.SHOP分享, track_params);
		Share share = new Share(mContext, pageInfo.shareImageUrl, pageInfo.shareTextSinaWeibo,
				pageInfo.pageTitle, pageInfo.shareUrl, trackEntity);
		share.show();
	}
}

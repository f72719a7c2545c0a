/*
 * Fills the brand banner the same way as the other banners, using the stored shop image id. While
 * the current shop page is unseen, it also flags the selected brand as new on the home centre
 * fragment.
 */
package com.peltevel.apps.taurus.lastpage;

import android.widget.ImageView;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.util.graphics.ViewUtil;

import org.apache.commons.lang3.StringUtils;

public class LastShopPage extends LastPage {

	public LastShopPage(HomePageActivity ctx, ImageView img, String pageType,
			String pageImgID) {
		super(ctx, img, pageType, pageImgID);
	}

	@Override
	void excute() {
		// A blank page type leaves the clicked flag false, so the new image is queued and the
		// brand is flagged below.
		if (StringUtils.isNotBlank(mPageType)) {
			setClicked(StringUtils.equals(AppIdDataHelper.getLastSeenShop(),
					mPageType));
		}

		// A stored shop image id decides between loading the stored image at once and showing the
		// default brand banner.
		if (StringUtils.isNotEmpty(AppIdDataHelper.getShopImageId())) {
			mHandleQueue.add(new PriorityId(AppIdDataHelper.getShopImageId(), true));
		} else {
			ViewUtil.setImage(mImg,
					R.drawable.menu_banner_default_selected_brand);
		}
		if (!isClicked()) {
			if (StringUtils.isNotEmpty(mPageImgID)) {
				mHandleQueue.add(new PriorityId(mPageImgID, false));
			}
			// The brand is flagged whenever the page is unclicked, even when there is no new image
			// id to load.
			mCtx.getHomepageCenterFragment().setSelectedBrandNew();
		}

		handle();
	}

	@Override
	protected void storeId(String id) {
		AppIdDataHelper.storeShopImageId(id);
	}

}

/*
 * Fills the event banner. A stored event image is queued for immediate display, and the default
 * banner is shown when there is none. If the user has not yet seen the current event, its image is
 * queued last, to be faded in and remembered.
 */
package com.peltevel.apps.taurus.lastpage;

import android.widget.ImageView;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.util.graphics.ViewUtil;

import org.apache.commons.lang3.StringUtils;

public class LastEventPage extends LastPage {

	public LastEventPage(HomePageActivity ctx, ImageView img, String pageType,
			String pageImgID) {
		super(ctx, img, pageType, pageImgID);
	}

	@Override
	void excute() {
		// With a blank page type the clicked flag is left at its default of false, so the new
		// image is still queued.
		if (StringUtils.isNotBlank(mPageType)) {
			setClicked(StringUtils.equals(AppIdDataHelper.getLastSeenEvent(),
					mPageType));
		}
		if (StringUtils.isNotEmpty(AppIdDataHelper.getEventImageId())) {
			mHandleQueue.add(new PriorityId(AppIdDataHelper.getEventImageId(), true));
		} else {
			ViewUtil.setImage(mImg, R.drawable.menu_banner_default_event);
		}
		// A clicked page queues nothing new, so only the stored image, if any, gets loaded.
		if (!isClicked()) {
			if (StringUtils.isNotEmpty(mPageImgID)) {
				mHandleQueue.add(new PriorityId(mPageImgID, false));
			}
		}
		handle();
	}

	@Override
	protected void storeId(String id) {
		AppIdDataHelper.storeEventImageId(id);
	}

}

/*
 * Fills the topic banner. A stored topic image is queued for immediate display, and the default
 * banner is shown when there is none. While the current topic is unseen, its image is queued last,
 * to be faded in and stored.
 */
package com.peltevel.apps.taurus.lastpage;

import android.widget.ImageView;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.util.graphics.ViewUtil;

import org.apache.commons.lang3.StringUtils;

public class LastTopicPage extends LastPage {

	public LastTopicPage(HomePageActivity ctx, ImageView img, String pageType,
			String pageImgID) {
		super(ctx, img, pageType, pageImgID);
	}

	@Override
	void excute() {
		if (StringUtils.isNotBlank(mPageType)) {
			setClicked(StringUtils.equals(AppIdDataHelper.getLastSeenTopic(),
					mPageType));
		}
		// This entry is shown as soon as it loads. handle() then moves on to the new image queued
		// below.
		if (StringUtils.isNotEmpty(AppIdDataHelper.getTopicImageId())) {
			mHandleQueue.add(new PriorityId(AppIdDataHelper.getTopicImageId(),
					true));
		} else {
			ViewUtil.setImage(mImg, R.drawable.menu_banner_default_topic);
		}
		// A topic already seen queues no new image, so no animator pair is built and the manager
		// plays nothing for it.
		if (!isClicked()) {
			if (StringUtils.isNotEmpty(mPageImgID)) {
				mHandleQueue.add(new PriorityId(mPageImgID, false));
			}
		}
		handle();
	}

	@Override
	protected void storeId(String id) {
		AppIdDataHelper.storeTopicImageId(id);
	}

}

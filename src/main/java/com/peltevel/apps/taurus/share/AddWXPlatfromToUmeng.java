/*
 * Resets the Umeng social service registered under the "sugar" key so that its share panel offers
 * the two given custom platforms plus Sina, with mail and SMS sharing turned off.
 */
package com.peltevel.apps.taurus.share;

import android.content.Context;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class AddWXPlatfromToUmeng {

    public void initWeixinCustomPlatform(CustomPlatform wxq,
            CustomPlatform wxf, Context context) {
        String APP_ID = "sugar";
        UMSocialService mController = UMServiceFactory.getUMSocialService(
                APP_ID, RequestType.SOCIAL);
        // Clearing first keeps custom platforms added by an earlier call from staying alongside
        // these two.
        mController.getConfig().getCustomPlatforms().clear();
        mController.getConfig().addCustomPlatform(wxq);
        mController.getConfig().addCustomPlatform(wxf);
        // Sina is the only built-in platform named here.
        mController.getConfig().setPlatforms(SHARE_MEDIA.SINA);
        mController.getConfig().setShareMail(false);
        mController.getConfig().setShareSms(false);
    }
}

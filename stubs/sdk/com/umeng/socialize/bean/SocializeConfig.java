/* Stand-in for the Umeng social share-board settings returned by UMSocialService.getConfig(): the custom platforms are kept; the other settings are ignored. */
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {

    private final List<CustomPlatform> customPlatforms = new ArrayList<CustomPlatform>();

    public List<CustomPlatform> getCustomPlatforms() {
        return customPlatforms;
    }

    public void addCustomPlatform(CustomPlatform platform) {
        customPlatforms.add(platform);
    }

    public void setPlatforms(SHARE_MEDIA... platforms) {
    }

    public void setShareMail(boolean shareMail) {
    }

    public void setShareSms(boolean shareSms) {
    }
}

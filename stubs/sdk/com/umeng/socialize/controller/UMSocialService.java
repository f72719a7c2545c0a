/* Stand-in for the Umeng social service of the same name: holds its share-board settings; reporting a share does nothing. */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.UMShareMsg;

public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /**
     * The app passes null for entity and listener.
     */
    public void postShareByCustomPlatform(Context context, Object entity, String usid, UMShareMsg msg,
            Object listener) {
    }
}

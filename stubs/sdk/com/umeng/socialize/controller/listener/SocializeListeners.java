/* Stand-in for the Umeng social holder class of the same name: the share-board listener types. */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.media.UMediaObject;

public class SocializeListeners {

    private SocializeListeners() {
    }

    public interface OnCustomPlatformClickListener {

        void onClick(CustomPlatform platform, String usid, UMediaObject media);
    }
}

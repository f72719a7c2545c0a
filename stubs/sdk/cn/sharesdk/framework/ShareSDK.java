/* Stand-in for the ShareSDK class of the same name: the SDK needs no setup here, so both calls do nothing. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }
}

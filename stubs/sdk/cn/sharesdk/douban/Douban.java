/* Stand-in for the ShareSDK platform class of the same name (see cn.sharesdk.framework.Platform). */
package cn.sharesdk.douban;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Douban extends Platform {

    public static final String NAME = "Douban";

    public Douban(Context context) {
        super(context, NAME);
    }
}

/* Stand-in for the ShareSDK interface of the same name: lets the caller adjust the content for the platform picked in the share panel. */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}

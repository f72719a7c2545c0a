/* Stand-in for the WeChat SDK class of the same name: holds the request that shares a message. */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        public WXMediaMessage message;
        /**
         * 0 for a chat session, 1 for Moments.
         */
        public int scene;
    }
}

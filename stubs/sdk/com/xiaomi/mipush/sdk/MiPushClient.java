/*
 * Stand-in for the Xiaomi push class of the same name. No push service is contacted and no message
 * ever arrives. initialize() registers at once: the callback gets onInitializeResult with result
 * code 0 and a registration id derived from the app id and the package name. setAlias() reports
 * success through that callback's onCommandResult. Callbacks run on the main looper.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MiPushClient {

    private static volatile MiPushClientCallback callback;

    private MiPushClient() {
    }

    public static void initialize(Context context, String appId, String appKey,
            final MiPushClientCallback callback) {
        MiPushClient.callback = callback;
        final String regId = UUID.nameUUIDFromBytes(
                (appId + "/" + context.getPackageName()).getBytes(StandardCharsets.UTF_8)).toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                callback.onInitializeResult(0, null, regId);
            }
        });
    }

    public static void setAlias(Context context, final String alias, String category) {
        final MiPushClientCallback cb = callback;
        if (cb == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                cb.onCommandResult("set-alias", 0, null, Collections.singletonList(alias));
            }
        });
    }

    public static abstract class MiPushClientCallback {

        private String category;

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public abstract void onCommandResult(String command, long resultCode, String reason,
                List<String> params);

        public abstract void onInitializeResult(long resultCode, String reason, String regId);

        public abstract void onReceiveMessage(String content, String alias, String topic,
                boolean notified);

        public abstract void onSubscribeResult(long resultCode, String reason, String topic);

        public abstract void onUnsubscribeResult(long resultCode, String reason, String topic);
    }
}

/*
 * Shows toasts on the main thread through one reused Toast and drops a repeat of the same text
 * that arrives too soon after it was last shown.
 */
package com.peltevel.apps.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class ToastUtil {

    private static final int INTERVAL_TIME = 3 * 1000;

    private static Toast sToast = null;
    /**
     * Keyed by text and never cleared, so it grows with each distinct message.
     */
    private static Map<Object, Long> sLastMap = new HashMap<Object, Long>();
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, int resId, final int duration) {
        showToast(context, context.getString(resId), duration);
    }

    public static void showToast(final Context context, final String text, final int duration) {
        // Posting lets callers use this from any thread, because the work runs on the main looper.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (ToastUtil.class) {
                    long nowTime = System.currentTimeMillis();
                    if (sLastMap.isEmpty() || !sLastMap.containsKey(text) || nowTime - sLastMap.get(text) >= INTERVAL_TIME) {
                        if (sToast != null) {
                            sToast.setText(text);
                            sToast.setDuration(duration);
                        } else if (sToast == null) {
                            sToast = Toast.makeText(context.getApplicationContext(), text, duration);
                        }

                        // Stores now plus the duration argument: text shown at 10000 with duration
                        // 1 stores 10001, so the same text at 12000 is dropped and at 13001 is
                        // shown.
                        sLastMap.put(text, (nowTime + duration));
                        sToast.show();
                    }
                }
            }
        });
    }

}

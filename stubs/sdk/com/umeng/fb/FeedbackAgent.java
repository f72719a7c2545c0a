/*
 * Stand-in for the Umeng feedback class of the same name: startFeedbackActivity() opens nothing
 * and only notes, for tests, that it was called.
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    private static volatile boolean started;

    public FeedbackAgent(Context context) {
    }

    /**
     * Tests only: whether startFeedbackActivity() was called in this process.
     */
    public static boolean wasStarted() {
        return started;
    }

    public void startFeedbackActivity() {
        started = true;
    }
}

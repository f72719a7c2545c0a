/*
 * Stand-in for the ShareSDK class of the same name: a sign-in platform. authorize() signs in a
 * local account of this platform at once (kept in its PlatformDb) and reports onComplete on the
 * main looper; removeAccount() signs it out again.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public abstract class Platform {

    /**
     * The action code reported for authorize().
     */
    private static final int ACTION_AUTHORIZING = 1;
    /**
     * Lifetime given to the local token: 30 days in milliseconds.
     */
    private static final long TOKEN_LIFETIME = 30L * 24 * 3600 * 1000;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(Context context, String name) {
        this.name = name;
        this.db = new PlatformDb(context, name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * True from authorize() until removeAccount(), also for other instances of the same platform.
     */
    public boolean isValid() {
        return db.getUserId() != null && db.getToken() != null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disableSSO) {
    }

    public void authorize() {
        String lowerName = name.toLowerCase(Locale.US);
        db.putAccount("local_" + lowerName, "local " + lowerName, UUID.randomUUID().toString(),
                System.currentTimeMillis() + TOKEN_LIFETIME);
        final PlatformActionListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    l.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
                }
            });
        }
    }

    public void removeAccount() {
        db.removeAccount();
    }

    /**
     * What the share panel hands to ShareContentCustomizeCallback for one platform. Nothing is
     * shared, so the values are not kept.
     */
    public static class ShareParams {

        public void setText(String text) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setSite(String site) {
        }

        public void setSiteUrl(String siteUrl) {
        }

        public void setComment(String comment) {
        }
    }
}

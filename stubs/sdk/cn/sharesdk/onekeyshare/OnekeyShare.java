/*
 * Stand-in for the ShareSDK class of the same name: the share panel. show() opens no panel and
 * calls no ShareContentCustomizeCallback; it only keeps a copy of what it was given, which tests
 * read through lastShown().
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {

    private static volatile OnekeyShare lastShown;

    private int notificationIcon;
    private String notificationTitle;
    private String title;
    private String text;
    private String imagePath;
    private String imageUrl;
    private String url;
    private boolean silent;
    private ShareContentCustomizeCallback callback;

    public OnekeyShare() {
    }

    private OnekeyShare(OnekeyShare other) {
        notificationIcon = other.notificationIcon;
        notificationTitle = other.notificationTitle;
        title = other.title;
        text = other.text;
        imagePath = other.imagePath;
        imageUrl = other.imageUrl;
        url = other.url;
        silent = other.silent;
        callback = other.callback;
    }

    /**
     * Tests only: a copy of the content at the last show() in this process, or null.
     */
    public static OnekeyShare lastShown() {
        return lastShown;
    }

    public void setNotification(int icon, String title) {
        this.notificationIcon = icon;
        this.notificationTitle = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        lastShown = new OnekeyShare(this);
    }

    public int getNotificationIcon() {
        return notificationIcon;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSilent() {
        return silent;
    }

    public ShareContentCustomizeCallback getShareContentCustomizeCallback() {
        return callback;
    }
}

/*
 * Singleton that remembers which left-menu TextView is currently selected and which menu type it
 * was, so the next ResetItemStatus can restore it before highlighting another.
 */
package com.peltevel.apps.taurus.leftstatus;

import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * package_name : com.peltevel.apps.taurus.leftstatus
 * description : 左边菜单栏文字状态管理类
 */

public class ResetItemStatusManager {

    public static final int TYPE_HOME = 1;//首页
    public static final int TYPE_COLLECTION = 2;//收藏订阅
    public static final int TYPE_ORDER = 3;//我的订单
    public static final int TYPE_SETTING = 4;//个性设置
    public static final int TYPE_PERSONAL = 5;//个人中心

    private static ResetItemStatusManager mInstance = null;
    /**
     * Zero-length array used only as the monitor for creating the instance.
     */
    private static byte[] mLock = new byte[0];

    private WeakReference<TextView> mTempTextView = null; //用于保存上一次点击的textview
    /**
     * 主要用于上次点击，textview的图标不同，选中了文字重置的时候使用
     */
    private int tempTypeMenu;

    int getTempTypeMenu() {
        return tempTypeMenu;
    }


    private ResetItemStatusManager() {

    }

    /**
     * Lazily creates the instance; the second null check inside the lock stops two threads that
     * both saw null from each creating an instance.
     */
    public static final ResetItemStatusManager getInstance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new ResetItemStatusManager();
                }
            }
        }
        return mInstance;
    }

    TextView getTmpTextView() {
        // Null when nothing was recorded or when the view has been garbage collected.
        return mTempTextView == null ? null : mTempTextView.get();
    }

    /**
     * Holds the view weakly until it is replaced, set to null or collected with its activity.
     */
    public void setTmpTextView(TextView tmpTextView) {
        this.mTempTextView = tmpTextView == null ? null : new WeakReference<TextView>(tmpTextView);
    }


    public void setTempTypeMenu(int typeMenu) {
        this.tempTypeMenu = typeMenu;
    }

    /**
     * A null state is ignored; otherwise the state's reset() reads and rewrites the view and type
     * stored in this manager.
     */
    public void executeReset(ResetItemStatus resetItemStatus) {
        if (resetItemStatus != null) {
            resetItemStatus.reset();
        }
    }
}

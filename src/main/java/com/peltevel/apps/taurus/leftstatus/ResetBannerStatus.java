/*
 * Clears the left menu's selection for the banner: the previously selected item goes back to
 * normal, and nothing is recorded as selected, so a later reset has no view to restore.
 */
package com.peltevel.apps.taurus.leftstatus;

import android.content.Context;

/**
 * package_name: com.peltevel.apps.taurus.leftstatus
 * description: 重置banner为未选中状态
 */
public class ResetBannerStatus extends ResetItemStatus {
    public ResetBannerStatus(Context ctx) {
        super(ctx, null);
    }

    @Override
    void reset() {
        super.resetTempTextView();
        ResetItemStatusManager.getInstance().setTmpTextView(null);
        ResetItemStatusManager.getInstance().setTempTypeMenu(0);
    }
}

/*
 * Highlights a plain text menu item. The previous selection is restored first, then the target
 * text turns to the selected color and is recorded with menu type 0; type 0 matches no icon case,
 * so a later reset changes only its color.
 */
package com.peltevel.apps.taurus.leftstatus;

import android.content.Context;
import android.widget.TextView;

import com.peltevel.apps.taurus.R;

/**
 * package_name : com.peltevel.apps.taurus.leftstatus
 * description : 用于重置文字颜色的状态
 */

public class ResetGeneralStatus extends ResetItemStatus {

    public ResetGeneralStatus(Context ctx, TextView dstTextView) {
        super(ctx, dstTextView);
    }

    @Override
    void reset() {
        super.resetTempTextView();
        if (dstTextView != null) {
            dstTextView.setTextColor(ctx.getResources().getColor(R.color.slide_left_text_selected_color));
            ResetItemStatusManager.getInstance().setTmpTextView(dstTextView);
            ResetItemStatusManager.getInstance().setTempTypeMenu(0);
        }
    }
}

/*
 * Highlights a left-menu item that carries an icon. The previous selection is restored first, then
 * the target gets the selected color and resId as its left drawable, and is recorded with
 * currentMenu so the next reset can swap its normal icon back.
 */
package com.peltevel.apps.taurus.leftstatus;

import android.content.Context;
import android.widget.TextView;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.util.graphics.ViewUtil;

/**
 * package_name: com.peltevel.apps.taurus.leftstatus
 * description: 用于重置带有图标的文字菜单的状态
 */
public class ResetImageMenuStatus extends ResetItemStatus {

    private int resId;
    /**
     * Should be one of the manager's TYPE_ constants; any other value leaves the selected icon in
     * place when the next reset restores this view.
     */
    private int currentMenu;

    public ResetImageMenuStatus(Context ctx, TextView dstTextView, int resId, int currentMenu) {
        super(ctx, dstTextView);
        this.resId = resId;
        this.currentMenu = currentMenu;
    }

    @Override
    void reset() {
        super.resetTempTextView();
        if (dstTextView != null) {
            dstTextView.setTextColor(ctx.getResources().getColor(R.color.slide_left_text_selected_color));
            ViewUtil.setTextViewDrawable(ctx, dstTextView, resId, ViewUtil.TextViewDrawablePosition.LEFT);
            ResetItemStatusManager.getInstance().setTmpTextView(dstTextView);
            ResetItemStatusManager.getInstance().setTempTypeMenu(currentMenu);
        }
    }
}

/*
 * Base for the left-menu selection states. Each subclass's reset() first calls resetTempTextView
 * to undo the previous selection, then applies its own highlight and records it in the
 * ResetItemStatusManager singleton. The manager is the only shared state, and it holds the last
 * selected TextView and its menu type between resets. Callers hand a state object to executeReset,
 * which runs reset().
 */
package com.peltevel.apps.taurus.leftstatus;

import android.content.Context;
import android.widget.TextView;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.util.graphics.ViewUtil;

/**
 * package_name: com.peltevel.apps.taurus.leftstatus
 * description: 重置左菜单状态的抽象类
 */
public abstract class ResetItemStatus {
    protected Context ctx;
    protected TextView dstTextView;
    protected TextView homeTextView;

    public ResetItemStatus(Context ctx, TextView dstTextView) {
        this.ctx = ctx;
        this.dstTextView = dstTextView;
    }

    abstract void reset();

    /**
     * Restores the recorded view to the normal color and, for types 1 to 5, to its normal icon;
     * for example, a recorded TYPE_ORDER (3) gets icon_order_normal. Type 0 matches no case, so
     * only the color changes, and a null or collected view skips everything.
     */
    void resetTempTextView() {
        TextView tmpTextView = ResetItemStatusManager.getInstance().getTmpTextView();
        int tempTypeMenu = ResetItemStatusManager.getInstance().getTempTypeMenu();
        if (tmpTextView != null) {
            tmpTextView.setTextColor(ctx.getResources().getColor(R.color.slide_left_text_normal_color));
            switch (tempTypeMenu) {
                case ResetItemStatusManager.TYPE_COLLECTION:
                    ViewUtil.setTextViewDrawable(ctx, tmpTextView, R.drawable.icon_favorite_normal,
                            ViewUtil.TextViewDrawablePosition.LEFT);
                    break;
                case ResetItemStatusManager.TYPE_ORDER:
                    ViewUtil.setTextViewDrawable(ctx, tmpTextView, R.drawable.icon_order_normal,
                            ViewUtil.TextViewDrawablePosition.LEFT);
                    break;
                case ResetItemStatusManager.TYPE_SETTING:
                    ViewUtil.setTextViewDrawable(ctx, tmpTextView, R.drawable.icon_cupcake_normal,
                            ViewUtil.TextViewDrawablePosition.LEFT);
                    break;
                case ResetItemStatusManager.TYPE_PERSONAL:
                    ViewUtil.setTextViewDrawable(ctx, tmpTextView, R.drawable.icon_style_normal,
                            ViewUtil.TextViewDrawablePosition.LEFT);
                    break;
                case ResetItemStatusManager.TYPE_HOME:
                    ViewUtil.setTextViewDrawable(ctx, tmpTextView, R.drawable.icon_home_normal,
                            ViewUtil.TextViewDrawablePosition.LEFT);
                    break;
            }
        }
    }
}

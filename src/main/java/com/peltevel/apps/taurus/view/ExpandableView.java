/*
 * Builds a collapsible menu with an inflated header row holding an arrow, and below it an inflated
 * sub-menu inside a plain LinearLayout. Expanding and collapsing animate the sub-menu's top margin
 * between minus its measured height and zero, while the arrow turns between 0 and 90 degrees. Both
 * animator sets share one listener that records whether an animation is running. Header clicks are
 * ignored until that status is END, so show and hide never overlap. The sub-menu starts pushed
 * fully up, and the show animation plays at once from init.
 */
package com.peltevel.apps.taurus.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.util.graphics.AnimStatus;
import com.peltevel.apps.util.graphics.GetWidgetHeightAndWidthUtil;

/**
 * 可展开的列表view 目前用于首页左menu的我的苏格view
 */
public class ExpandableView extends LinearLayout {
    /**
     * Each set pairs a margin animator with an arrow rotation animator. They are built once in
     * init and reused on every click.
     */
    private AnimatorSet showAniSet;
    private ObjectAnimator showAnimator;
    private ObjectAnimator showArrowAnimator;
    private AnimatorSet hideAniSet;
    private ObjectAnimator hideAnimator;
    private ObjectAnimator hideArrowAnimator;

    /**
     * Written only by animL. The click handler starts a set only while this is END.
     */
    private AnimStatus animStatus = AnimStatus.END;
    /**
     * The sub-menu's own layout params, kept so the margin setter can change and reapply the same
     * object on every animation frame.
     */
    private LinearLayout.LayoutParams subMenulp;
    private View arrowView;
    private ViewGroup subMenuView;

    public ExpandableView(Context context) {
        super(context);
        init(context, null);
    }

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Shared by both sets, so the status reflects whichever set ran last.
     */
    private Animator.AnimatorListener animL = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            animStatus = AnimStatus.END;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            animStatus = AnimStatus.START;
        }
    };

    private void init(final Context context, AttributeSet attrs) {
        this.setOrientation(VERTICAL);
        View headView = LayoutInflater.from(context).
                inflate(R.layout.homepage_left_content_my_sugar_parent_menu, null);
        arrowView = headView.findViewById(R.id.left_arrow);
        // A hardware layer lets each rotation frame reuse a cached texture instead of redrawing
        // the arrow.
        arrowView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        addView(headView);

        LayoutParams headlp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The wrapper holds only the sub-menu, so a negative margin moves the sub-menu within it
        // rather than shifting the header.
        LinearLayout temp = new LinearLayout(context);
        addView(temp, headlp);
        subMenulp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subMenuView = (ViewGroup) LayoutInflater.
                from(context).inflate(R.layout.homepage_left_content_my_sugar_sub_menu, null);
        // Starts collapsed. For example, a sub-menu measured at 300px gets a margin of -300 and
        // sits entirely above its wrapper's top.
        subMenulp.topMargin = -GetWidgetHeightAndWidthUtil.getWidgetHeight(subMenuView);
        subMenuView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        temp.addView(subMenuView, subMenulp);

        int preMargin = -GetWidgetHeightAndWidthUtil.getWidgetHeight(subMenuView);
        // ObjectAnimator finds setSubMenuMarginTop and getSubMenuMarginTop by reflection from this
        // property name, so renaming those methods would stop the margin animation.
        showAnimator = ObjectAnimator.ofInt(this, "SubMenuMarginTop",
                new int[] {preMargin, 0});
        // "Rotation" drives View.setRotation on the arrow, 0 to 90 degrees for show and the
        // reverse for hide.
        showArrowAnimator = ObjectAnimator.ofFloat(arrowView, "Rotation", 0, 90);
        showAniSet = new AnimatorSet();
        showAniSet.playTogether(showAnimator, showArrowAnimator);
        showAniSet.setInterpolator(new AccelerateInterpolator());
        showAniSet.setDuration(500);
        showAniSet.addListener(animL);

        hideAnimator = ObjectAnimator.ofInt(this, "SubMenuMarginTop",
                new int[] {0, preMargin});
        hideArrowAnimator = ObjectAnimator.ofFloat(arrowView, "Rotation", 90, 0);
        hideAniSet = new AnimatorSet();
        hideAniSet.playTogether(hideAnimator, hideArrowAnimator);
        hideAniSet.setInterpolator(new AccelerateInterpolator());
        hideAniSet.setDuration(500);
        hideAniSet.addListener(animL);

        // isShow is already true here, so the opening animation agrees with the expanded state the
        // first click will toggle.
        showAniSet.start();
        headView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackHelper.track(context, TaurusTrackEvent._232_点击我的苏格);
                // Clicks during a running animation are dropped, not queued, but the tracking
                // event above is still sent.
                if (animStatus == AnimStatus.END) {
                    if (isShow) {
                        isShow = false;
                        hideAniSet.start();
                    } else {
                        isShow = true;
                        showAniSet.start();
                    }
                }
            }
        });
    }

    /**
     * Field initializers run before the constructor body calls init, so this is already true when
     * init starts. True means expanded or expanding.
     */
    private boolean isShow = true;

    public int getSubMenuMarginTop() {
        return subMenulp.topMargin;
    }

    /**
     * Called on every animation frame. Reapplying the params triggers a relayout at the new
     * margin.
     */
    public void setSubMenuMarginTop(int marginTop) {
        subMenulp.topMargin = marginTop;
        subMenuView.setLayoutParams(subMenulp);
    }
}

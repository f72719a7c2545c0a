/*
 * A three-pane layout in which a center view scrolls sideways to reveal a left pane, scrolled
 * negative, or a right pane, scrolled positive, either by dragging or through toggle calls.
 * onInterceptTouchEvent claims mostly horizontal drags, onTouchEvent moves the center view with
 * the finger, and on release it picks open or closed from the fling speed or from half the pane
 * width. A Scroller then animates the center view and a shadow layer, and computeScroll fires the
 * open or close listener once the motion settles. Toggles restrict sliding to the opened side and
 * save the earlier permissions so they can be restored when that side closes. addViews must run
 * before any touch or toggle, because the center view is used without a null check.
 */
package com.peltevel.apps.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.util.TrackSlidingHelper;
import com.peltevel.apps.util.graphics.ViewUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SlidingMenu extends RelativeLayout {

	public interface OnFinishStateListener {
		public void onFinish();
	}

	/**
	 * VELOCITY_UNITS makes computeCurrentVelocity report pixels per 100 ms, so a threshold of 100
	 * equals 1000 pixels per second.
	 */
	private static final int VELOCITY = 100;

	private static final int VELOCITY_UNITS = 100;
	/**
	 * Milliseconds; toggles animate over 500 ms, slowlyToggleRightView over 1000 ms, and
	 * immediatelyToggleLeftView over 0 ms.
	 */
	private static final int SECOND = 1000;
	private Scroller mScroller;
	private View mLeftView;
	private View mRightView;
	private View mCenterView;

	private RelativeLayout bgShade;

	private float mLastMotionX;
	private float mLastMotionY;

	/**
	 * This is reset to false on every ACTION_DOWN that arrives while no animation runs, so the
	 * initial true only matters before the first touch.
	 */
	private boolean mIsBeingDragged=true;
	private boolean mCanSlideLeft=true;
	private boolean mCanSlideRight=false;
	/**
	 * These hold the permissions in force before the latest setCanSliding call, and they are
	 * restored when a toggle-opened side is closed.
	 */
	private boolean mTempCanSlideLeft=true;
	private boolean mTempCanSlideRight=false;

	private VelocityTracker mVelocityTracker;

	private int mTouchSlop;
	private int mScreenWidth;
	private int mScreenHeight;

	private OnFinishStateListener mFinsihOpenRightL;
	private OnFinishStateListener mFinsihCloseRightL;
	private OnFinishStateListener mFinishOpenLeftL;
	private OnFinishStateListener mFinishCloseLeftL;

	/**
	 * These record whether each side was opened by a toggle rather than by dragging.
	 */
	private final HasClickXSideWraper mHasClickLeftWraper = new HasClickXSideWraper();
	private final HasClickXSideWraper mHasClickRightWraper = new HasClickXSideWraper();
	/**
	 * A single worker runs queued toggles one at a time.
	 */
	private final Executor mToggleExecutor = Executors.newSingleThreadExecutor();

	/**
	 * scrolledFlag is set by smoothScrollTo, so that computeScroll reports a finished animation
	 * just once. The two opened flags record which side was last fully opened, which decides the
	 * close listener.
	 */
	private boolean scrolledFlag=false;
	private boolean leftOpenedFlag=false;
	private boolean rightOpenedFlag=false;

	public SlidingMenu(Context context) {
		super(context);
		init(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The cast requires the context to be an Activity; any other context throws
	 * ClassCastException. The shadow layer gets the full screen size, centered.
	 */
	private void init(Context context) {
		bgShade=new RelativeLayout(context);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		WindowManager wm = ((Activity) context).getWindow().getWindowManager();
		Display d = wm.getDefaultDisplay();
		mScreenWidth = d.getWidth();
		mScreenHeight = d.getHeight();

		LayoutParams width=new LayoutParams(mScreenWidth, mScreenHeight);
		width.addRule(RelativeLayout.CENTER_IN_PARENT);
		bgShade.setLayoutParams(width);
	}

	/**
	 * The side panes are added before the center view, which setCenterView then brings to the
	 * front so that it covers them.
	 */
	public void addViews(View leftView, View centerView, View rightView) {
		setLeftView(leftView);
		setRightView(rightView);
		setCenterView(centerView);
	}

	@Override
	public void computeScroll() {
		// During an animation the Scroller position is copied to the center view. The shadow layer
		// trails it by +52 pixels on the left side or -24 on the right, so x = -200 puts the
		// shadow at -148.
		if (!isScrollFinished()) {
			if (mScroller.computeScrollOffset()) {
				int oldX = mCenterView.getScrollX();
				int oldY = mCenterView.getScrollY();
				int x = mScroller.getCurrX();
				int y = mScroller.getCurrY();
				if (oldX != x || oldY != y) {
					if (mCenterView != null) {
						mCenterView.scrollTo(x, y);
						if (x < 0) {
							bgShade.scrollTo(x + 52, y);
						} else {
							bgShade.scrollTo(x - 24, y);
						}
					}
				}
				// invalidate triggers another draw pass and so another computeScroll, which keeps
				// the animation stepping.
				invalidate();
			}
		} else {
			// After the animation ends, the final offset is classified. With a left width of 240,
			// a final x of -240 means the left side is open, and 0 means closed.
			if(scrolledFlag){
				int cur_x=mScroller.getCurrX();
				int w1=getLeftViewWidth();
				int w2=getRightViewWidth();
				// The close listener is chosen from the side that was open before this scroll,
				// after which every flag is cleared.
				if(cur_x==0 && cur_x==mCenterView.getScrollX()){
					if(leftOpenedFlag && mFinishCloseLeftL!=null){
						mFinishCloseLeftL.onFinish();
					}
					else if(rightOpenedFlag && mFinsihCloseRightL!=null){
						mFinsihCloseRightL.onFinish();
					}
					scrolledFlag=false;
					leftOpenedFlag=false;
					rightOpenedFlag=false;
				}
				else if(cur_x<0 && Math.abs(cur_x)==w1){
					scrolledFlag=false;
					leftOpenedFlag=true;
					rightOpenedFlag=false;
					if(mFinishOpenLeftL!=null) mFinishOpenLeftL.onFinish();
				}
				else if(cur_x>0 && cur_x==w2){
					scrolledFlag=false;
					leftOpenedFlag=false;
					rightOpenedFlag=true;
					if(mFinsihOpenRightL!=null) mFinsihOpenRightL.onFinish();
				}
			}
		}
	}

	public int getLeftViewWidth() {
		return mLeftView == null ? 0 : mLeftView.getWidth();
	}

	public int getRightViewWidth() {
		return mRightView == null ? 0 : mRightView.getWidth();
	}

	public int getSlidingViewScrollx() {
		return mCenterView == null ? 0 : mCenterView.getScrollX();
	}

	/**
	 * The zero duration makes the slide complete without visible animation.
	 */
	public void immediatelyToggleLeftView() {
		executeToggleXSideView(mLeftView, mHasClickLeftWraper, 0);
	}

	public boolean isScrollFinished() {
		// With no Scroller, no animation is ever considered running.
		return mScroller==null?true:mScroller.isFinished();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A down event during an animation is declined so the child keeps it. A move is claimed
		// only when the horizontal travel beats both the touch slop and the vertical travel and
		// some side may slide; once this returns true, the rest of the gesture goes to
		// onTouchEvent.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(isScrollFinished()){
				mLastMotionX = ev.getX();
				mLastMotionY = ev.getY();
				mIsBeingDragged = false;
			}else{
				return false;
			}
		
			break;
		case MotionEvent.ACTION_MOVE:
			float xDiff = Math.abs(ev.getX() - mLastMotionX);
			float yDiff = Math.abs(ev.getY() - mLastMotionY);
			if (xDiff > mTouchSlop && xDiff > yDiff) {
				/* 是否能滑动，默认是true */
				mIsBeingDragged = (mCanSlideLeft || mCanSlideRight);
				if (mIsBeingDragged) {
					// Re-anchoring here keeps the first drag step from jumping by the slop
					// distance.
					mLastMotionX = ev.getX();
				}
			}
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// This is reached when no child consumed the down event; the tracker is created lazily
			// and reused.
			if(isScrollFinished()){
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
				}
				mLastMotionX = event.getX();
				mLastMotionY = event.getY();				
			}else{
				return false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A gesture that never became a drag just frees the tracker and is declined.
			if (!mIsBeingDragged) {
				if (mVelocityTracker!=null){
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				return false;
			}
			if (mVelocityTracker != null) {
				// A positive xV means the finger moved right, which opens the left pane or closes
				// the right one.
				mVelocityTracker.computeCurrentVelocity(VELOCITY_UNITS);
				float xV = mVelocityTracker.getXVelocity();
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				int dx = 0;
				int scrollx = mCenterView.getScrollX();

				// A fast fling decides by direction, and a slow release decides by half the pane
				// width. With a left width of 300 and scrollx of -160 on a slow release, -160 <
				// -150, so dx = -300 + 160 = -140 and the pane ends fully open at -300.
				if (scrollx < 0 && mCanSlideLeft) {
					if (Math.abs(xV) > VELOCITY) {
						if (xV > 0) {
							dx = -getLeftViewWidth() - scrollx;
							TrackSlidingHelper.trackEventOpenSlidingLeftFragment(getContext());
						} else if (xV < 0) {
							dx = -scrollx;
							// Closing a side that was opened by a toggle restores the slide
							// permissions saved before that toggle.
							setHasClickXSideFalse(mHasClickLeftWraper);
							TrackSlidingHelper.trackEventCloseSlidingLeftFragment(getContext());
						}
					} else {
						int l_width = getLeftViewWidth() / 2;
						if (scrollx < -l_width) {
							dx = -getLeftViewWidth() - scrollx;
							TrackSlidingHelper.trackEventOpenSlidingLeftFragment(getContext());
						} else if (scrollx >= -l_width) {
							dx = -scrollx;
							setHasClickXSideFalse(mHasClickLeftWraper);
							TrackSlidingHelper.trackEventCloseSlidingLeftFragment(getContext());
						}
					}
				} else if (scrollx > 0 && mCanSlideRight) {
					if (Math.abs(xV) > VELOCITY) {
						if (xV < 0) {
							dx = getRightViewWidth() - scrollx;
							TrackSlidingHelper.trackEventOpenSlidingRightFragment(getContext());
						} else if (xV > 0) {
							dx = -scrollx;
							setHasClickXSideFalse(mHasClickRightWraper);
							TrackSlidingHelper.trackEventCloseSlidingRightFragment(getContext());
						}
					} else {
						int r_width = getRightViewWidth() / 2;
						if (scrollx > r_width) {
							dx = getRightViewWidth() - scrollx;
							TrackSlidingHelper.trackEventOpenSlidingRightFragment(getContext());
						} else if (scrollx <= r_width) {
							dx = -scrollx;
							setHasClickXSideFalse(mHasClickRightWraper);
							TrackSlidingHelper.trackEventCloseSlidingRightFragment(getContext());
						}
					}
				} else {
					// With the center at rest, or its side not allowed, no settle animation
					// starts, though the event still counts as consumed.
					break;
				}
				// dx is relative to the current offset, so the animation always ends exactly at 0
				// or at a pane edge.
				smoothScrollTo(dx,500);
			} else {
				return false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged) {
				/* 获得手指的移动距离 */
				float deltaX = mLastMotionX - event.getX();
				/* 中间视图的水平滚动偏移量 */
				float scrollX = mCenterView.getScrollX();
				final float newScrollX = scrollX + deltaX;
				mLastMotionX = event.getX();
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
				}
				mVelocityTracker.addMovement(event);
				// When only one side may slide, movement is clamped to that side's range whatever
				// the direction.
				boolean onlyL = (mCanSlideLeft && !mCanSlideRight) ? true : false;
				boolean onlyR = (!mCanSlideLeft && mCanSlideRight) ? true : false;

				boolean validMoving = false;
				// The left range is [-leftWidth, 0] and the right range is [0, rightWidth]. In the
				// fallback branch any non-zero step is accepted when either side may slide, with
				// no bound applied here.
				if ((deltaX<0 && scrollX<0) || onlyL) {
					validMoving=!(newScrollX < -getLeftViewWidth() || newScrollX > 0);
				} else if ((deltaX>0 && scrollX>0) || onlyR) {
					validMoving=!(newScrollX < 0 || newScrollX > getRightViewWidth());
				} else {
					validMoving=(deltaX!=0) && (mCanSlideLeft || mCanSlideRight);
				}

				if (validMoving && mCenterView != null) {
					mCenterView.scrollTo((int) newScrollX,
							mCenterView.getScrollY());

					// Only the pane being revealed stays visible; at exactly 0 the visibility is
					// left as it was.
					if (newScrollX < 0) {
						bgShade.scrollTo((int)newScrollX+52, mCenterView.getScrollY());
						ViewUtil.setViewVisibility(mLeftView, View.VISIBLE);
						ViewUtil.setViewVisibility(mRightView, View.GONE);
					} else if (newScrollX > 0){
						bgShade.scrollTo((int)newScrollX-24, mCenterView.getScrollY());
						ViewUtil.setViewVisibility(mLeftView, View.GONE);
						ViewUtil.setViewVisibility(mRightView, View.VISIBLE);
					}
				}
			} else {
				return false;

			}

			break;
		}
		return true;
	}

	public void setCanSliding(boolean left, boolean right) {
		// The temp fields take the values in force before this call, so two calls in a row leave
		// the intermediate values saved.
		mTempCanSlideLeft=this.mCanSlideLeft;
		mTempCanSlideRight=this.mCanSlideRight;
		this.mCanSlideLeft = left;
		this.mCanSlideRight = right;
	}

	/**
	 * Each call adds another shadow child and adds the shadow layer and center view to this
	 * layout. The center view fills the parent and is raised above the side panes and the shadow.
	 */
	public void setCenterView(View centerView) {

		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		LayoutParams mParams = new LayoutParams(mScreenWidth, mScreenHeight);
		mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		View shadowBg=new View(getContext());
		shadowBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadows_sidebar));
		bgShade.addView(shadowBg, mParams);
		addView(bgShade,mParams);
		addView(centerView, params);
		this.mCenterView = centerView;
		this.mCenterView.bringToFront();
	}

	/**
	 * The left pane is sized to its content and sits at the left edge by the RelativeLayout
	 * default.
	 */
	public void setLeftView(View leftView) {
		addView(leftView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT));
		this.mLeftView = leftView;
	}

	public void setOnFinishStateListeners(
			OnFinishStateListener openLeftViewL,
			OnFinishStateListener closeLeftViewL,
			OnFinishStateListener openRightViewL,
			OnFinishStateListener closeRightViewL) {
		this.mFinishOpenLeftL = openLeftViewL;
		this.mFinishCloseLeftL = closeLeftViewL;
		this.mFinsihOpenRightL = openRightViewL;
		this.mFinsihCloseRightL = closeRightViewL;
	}

	public void setRightView(View rightView) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT);
		// Anchoring the pane to the right edge means a positive scroll of its width uncovers it
		// exactly.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(rightView, params);
		this.mRightView = rightView;
	}

	public void slowlyToggleRightView() {
		executeToggleXSideView(mRightView, mHasClickRightWraper, SECOND);
	}

	public void toggleLeftView() {
		executeToggleXSideView(mLeftView, mHasClickLeftWraper, SECOND / 2);
	}
	public void toggleRightView(){
		executeToggleXSideView(mRightView, mHasClickRightWraper, SECOND / 2);
	}

	/**
	 * From rest, this shows the requested side, hides the other, marks the side as toggle-opened
	 * and lets only that side slide, then scrolls by its width. When that side is fully open, it
	 * restores the permissions and scrolls back. Any other offset does nothing. With a left width
	 * of 240, 0 goes to -240 and -240 goes back to 0.
	 */
	private void doToggleXSideView(View whichSideView,
			HasClickXSideWraper whichHasClickSide, int method) {
		if (whichSideView != null
				&& (whichSideView == mLeftView || whichSideView == mRightView || whichHasClickSide != null)) {
			int dw;
			int oldw = dw = whichSideView.getWidth();
			int scrollX = mCenterView.getScrollX();
			View anotherView = whichSideView == mLeftView ? mRightView
					: mLeftView;
			if (scrollX == 0) {
				ViewUtil.setViewVisibility(whichSideView,
						VISIBLE);
				ViewUtil.setViewVisibility(anotherView,
						GONE);
				/* 通过切换打开侧边后，只允许向该侧滑动 */
				whichHasClickSide.setHasClickXSide(true);
				setCanSliding(whichSideView == mLeftView ? true : false,
						whichSideView == mRightView ? true : false);

				smoothScrollTo(whichSideView == mLeftView ? -dw : dw,method);
			} else if (scrollX == (whichSideView == mLeftView ? -oldw : oldw)) {
				if (whichHasClickSide.getHasClickXSide()) {
					/* 再次切换时恢复原来的滑动设置 */
					whichHasClickSide.setHasClickXSide(false);
					setCanSliding(mTempCanSlideLeft, mTempCanSlideRight);
				}
				smoothScrollTo(whichSideView != mLeftView ? -dw : dw,method);
			}

		}
	}

	private void executeToggleXSideView(final View whichSideView,
			final HasClickXSideWraper whichHasClickSide, final int method) {
		if(isScrollFinished()){
			doToggleXSideView(whichSideView, whichHasClickSide, method);
		}
		else{
			/* While a scroll is running, the toggle is only queued once at least 90% of the
			 * scroll duration has passed: a worker thread waits for the scroll to finish and
			 * then performs the toggle on the UI thread. Otherwise the toggle is ignored.
			 */
			if(mScroller.timePassed() > (mScroller.getDuration() * 0.9)){
				mToggleExecutor.execute(new Runnable() {
					@Override
					public void run() {
						// Polling every 10 ms happens on the worker thread, and an interruption is
						// ignored. The toggle itself is posted so that views are touched only on
						// the UI thread.
						while(!isScrollFinished()){
							try {
								Thread.currentThread().sleep(10);
							} catch (InterruptedException e) {
							}
						}
						post(new Runnable() {
							@Override
							public void run() {
								doToggleXSideView(whichSideView, whichHasClickSide, method);
							}
						});
					}
				});
			}	
		}
	}

	private void setHasClickXSideFalse(HasClickXSideWraper hasClickXSide) {
		// Permissions are restored only if the side was actually opened by a toggle, so ordinary
		// drags never overwrite them.
		if (hasClickXSide != null && hasClickXSide.getHasClickXSide()) {
			hasClickXSide.setHasClickXSide(false);
			setCanSliding(mTempCanSlideLeft, mTempCanSlideRight);
		}
	}

	/**
	 * The animation starts from the current center offset with no vertical change, and it sets
	 * scrolledFlag so that computeScroll reports its end.
	 */
	private void smoothScrollTo(int dx, int whichDuration) {
		if (mScroller != null) {
			int scrollX = mCenterView.getScrollX();
			int scrollY = mCenterView.getScrollY();
			int duration = whichDuration;
			mScroller.startScroll(scrollX, scrollY, dx, 0, duration);
			invalidate();
			scrolledFlag=true;
		}
	}

	/**
	 * This is a mutable holder, so the toggle path and the touch-release path share and clear the
	 * same per-side state.
	 */
	private final class HasClickXSideWraper {
		public boolean hasClickXSide = false;

		public boolean getHasClickXSide() {
			return hasClickXSide;
		}

		public void setHasClickXSide(boolean hasClick) {
			this.hasClickXSide = hasClick;
		}
	}
}

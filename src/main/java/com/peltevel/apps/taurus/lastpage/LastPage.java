/*
 * Base for a menu banner that can show a "new" image. A subclass's excute() sets the clicked flag
 * and fills a FIFO queue of image ids, then calls handle(). handle() loads one id at a time: an
 * immediate entry is set on the ImageView and the next entry is loaded. A non-immediate entry has
 * its id stored, a fade-out/fade-in animator pair built, and the activity told to show the dot
 * image, which ends the chain. Loaded bitmaps are kept so recycleBmps() can free them.
 */
package com.peltevel.apps.taurus.lastpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.load.ILoadOwner;
import com.peltevel.apps.load.ILoadResultHandle;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.fragment.HomepageCenterFragment;
import com.peltevel.apps.taurus.load.BmpLoadResult;
import com.peltevel.apps.taurus.load.BmpLoader;
import com.peltevel.apps.taurus.load.ImageMetadata;
import com.peltevel.apps.taurus.load.LoadOwnerAct;
import com.peltevel.apps.util.graphics.BmpUtil;
import com.peltevel.apps.util.graphics.ViewUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public abstract class LastPage {
	protected ImageView mImg;
	protected String mPageType;
	protected String mPageImgID;
	/**
	 * Order matters: subclasses add the stored image first and the new image second, so the stored
	 * one is on screen before the new one is prepared.
	 */
	protected Queue<PriorityId> mHandleQueue = new LinkedList<PriorityId>();
	private boolean isClicked;
	private ILoadOwner mLoadOwner;
	private List<Animator> mAnimList = new LinkedList<Animator>();
	private List<Bitmap> mBmps = new LinkedList<Bitmap>();
	protected HomePageActivity mCtx;

	protected class PriorityId {
		String id;
		/**
		 * True means the bitmap is set on the view as soon as it loads. False means it is kept
		 * behind an animation and its id is stored.
		 */
		boolean isIM2Set;

		protected PriorityId(String id, boolean isIM2Set) {
			this.id = id;
			this.isIM2Set = isIM2Set;
		}
	}

	public LastPage(HomePageActivity ctx, ImageView img, String pageType,
			String pageImgID) {
		mCtx = ctx;
		mLoadOwner = new LoadOwnerAct(ctx);
		mImg = img;
		mPageType = pageType;
		mPageImgID = pageImgID;
	}

	/**
	 * 由子类按自身业务实现：设置点击状态，将待加载的图片加入队列并执行加载
	 */
	abstract void excute();

	/**
	 * 将位图的动画添加进动画列表中<br>
	 * 若clicked值为true、bmp不可用、mAnimList为null或已有一对动画时，不进行添加
	 */
	private List<Animator> addAnimatorPair(boolean clicked,
			final ImageView imageView, final Bitmap bmp) {
		// A clicked page, a missing or unusable bitmap, or a null list leaves the list unchanged,
		// so the page adds no animators later on.
		if (clicked || !BmpUtil.bmpAvaliable(bmp) || mAnimList == null) {
			return mAnimList;
		} else {
			// Once a pair exists it is kept, so a second non-immediate load cannot replace it.
			if (mAnimList.size() == 2) {
				return mAnimList;
			}
			// The hide animator takes alpha from 1.0 to 0.1. The show animator then swaps in the
			// new bitmap when it starts, and drops the hardware layer when it ends.
			mAnimList.clear();
			ViewUtil.setLayerType(imageView, View.LAYER_TYPE_HARDWARE, null);
			Animator hiden = ObjectAnimator
					.ofFloat(imageView, "alpha", 1.0F, 0.1F);
			hiden.setInterpolator(new AccelerateInterpolator());
			mAnimList.add(hiden);

			Animator show = ObjectAnimator
					.ofFloat(imageView, "alpha", 0.1F, 1.0F);
			show.setInterpolator(new AccelerateInterpolator());
			show.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					ViewUtil.setLayerType(imageView, View.LAYER_TYPE_NONE,
							null);
				}

				@Override
				public void onAnimationStart(Animator animation) {
					ViewUtil.setImage(imageView, bmp);
				}

			});
			mAnimList.add(show);
			return mAnimList;
		}
	}

	final protected void handle() {
		// Takes one entry per call. Immediate entries call handle() again from the callback, which
		// is how the queue drains in order.
		final PriorityId pId = mHandleQueue.poll();
		if (pId != null) {
			BmpLoader load = new BmpLoader(Bitmap.Config.ARGB_8888);
			// The target size is 430x208 scaled by wScale720 and truncated to int. With a scale of
			// 0.5 this requests 215 wide, and the height follows the width proportionally.
			load.loadBmp(
					ImageMetadata
							.fqimage(pId.id)
							.缩放参数(
									(int) (Configs.wScale720 * 430),
									ImageMetadata.ThumbnailMode.指定目标图片宽度_高度等比缩放,
									(int) (Configs.wScale720 * 208)),
					mLoadOwner, new ILoadResultHandle<BmpLoadResult>() {

						@Override
						public void onResultHandle(BmpLoadResult result) {
							Bitmap bmp = null;
							if (result != null) {
								bmp = result.getBmp();
							}
							// A null bitmap is also recorded here, which the recycle loop meets
							// later.
							mBmps.add(bmp);

							// Only immediate entries continue the chain. After a non-immediate
							// entry, any ids still queued are not loaded.
							if (pId.isIM2Set) {
								ViewUtil.setImage(mImg, bmp);
								handle();
							} else {
								// Storing the id makes a later excute() queue this image as the
								// immediate stored one.
								storeId(pId.id);
								addAnimatorPair(isClicked, mImg, bmp);
								mCtx.notifyCenterFragmentImageShowOrHide(
										HomepageCenterFragment.WhichImageAlert.IMGDOT,
										View.VISIBLE);
							}
						}
					});
		}
	}

	/**
	 * 是否已被点击过
	 */
	boolean isClicked() {
		return isClicked;
	}

	void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}

	List<Animator> getAnimList() {
		return mAnimList;
	}

	protected abstract void storeId(String id);

	/**
	 * Recycles every bitmap loaded through handle() and empties the list, so a second call does
	 * nothing.
	 */
	public final void recycleBmps() {
		for (Bitmap bmp : mBmps) {
			BmpUtil.recycleBmp(bmp);
		}
		mBmps.clear();
	}
}

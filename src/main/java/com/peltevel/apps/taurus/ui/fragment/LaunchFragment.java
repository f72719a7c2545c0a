/*
 * Shows the launch splash: a background and an icon are decoded off the main thread, then an
 * optional cached welcome image is shown before control passes to HomePageActivity. The background
 * decode finishing drives the sequence. If a welcome image is cached, it is read after 2 seconds
 * and shown for 1.5 seconds; if none is cached or it cannot be read, prepareEnterApk runs at once.
 * prepareEnterApk either queues the invite-test dialog, whose button swaps in StyleQuizFragment,
 * or asks the host for weather attire. Each decoded bitmap is kept in mBmpList and recycled in
 * onDestroyView.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.config.Configs;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.ui.HomePageActivity;
import com.peltevel.apps.taurus.util.DataHelper;
import com.peltevel.apps.taurus.util.DialogUtil;
import com.peltevel.apps.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class LaunchFragment extends BaseFragment {

	private RelativeLayout mLaunchContainer;
	private ImageView mSplashBg;
	private ImageView mSplashIconImg;
	private ImageView mWelcomeImg;
	
	private ArrayList<Bitmap> mBmpList;
	private Dialog mInviteTestDialog;
	
	/**
	 * Written by ShowWelcomeImageTask on its worker thread; it stays null if the file read fails.
	 */
	private byte[] bytesWelcomeImage;
	
	/**
	 * 计算<code>splash_icon_img</code>ImageView离顶部距离多少合适。
	 * @param iconHeight <code>splash_icon</code>图片实际高度。
	 * @return 返回合适的离容器顶部距离。
	 */
	private int computeSplashIconNeedMargainTop(int iconHeight) {
		// Computes 38% of the screen height minus 52% of the icon height. Example:
		// sResolutionHeight 1280 and a 200-pixel icon give (48640 − 10400) / 100 = 382.4,
		// truncated to 382.
		return (int) ((38F * Configs.sResolutionHeight - iconHeight * 52) / 100F);
	}
	
	public static LaunchFragment newInstance() {
		LaunchFragment launchFragment = new LaunchFragment();
		return launchFragment;
	}

	/**
	 * The host must be a HomePageActivity. isAdded() guards only the dialog branch; the weather
	 * request is made without that check.
	 */
	private void prepareEnterApk() {
		HomePageActivity parent = (HomePageActivity)mContext;
		if (DataHelper.getIsLaunchInviteQuizAlert()) {
			if (isAdded()) {
				parent.addAndShowDialogInOrder(onCreateDialog(R.layout.splash_invite_test_dialog));
			}
		} else {
			((HomePageActivity)mContext).doRequestWeatherAttire(false);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case R.layout.splash_invite_test_dialog:
			// The dialog is built once and reused on later calls. Because it is not cancelable,
			// back presses and outside taps do not close it; its start_up_btn dismisses it and
			// replaces the splash container with StyleQuizFragment.
			if (mInviteTestDialog == null) {
				View v = LayoutInflater.from(mContext).inflate(R.layout.splash_invite_test_dialog, null);
				v.findViewById(R.id.start_up_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mInviteTestDialog.dismiss();
						((HomePageActivity)mContext).replaceSplashContainer(StyleQuizFragment.newInstance(true));
					}
				});
				mInviteTestDialog = DialogUtil.buildCustomViewDialog(mContext, v);
				mInviteTestDialog.setCancelable(false);
				// A transparent window background leaves only the inflated layout visible.
				mInviteTestDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			}
			return mInviteTestDialog;

		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// mBmpList stays null until onInitView runs.
		if (mBmpList != null) {
			for (Bitmap bitmap : mBmpList) {
				if ((bitmap != null) && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}
	
	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLaunchContainer = (RelativeLayout) inflater.inflate(R.layout.splash, container, false);
		mSplashBg = (ImageView) mLaunchContainer.findViewById(R.id.splash_bg);
		mSplashIconImg = (ImageView) mLaunchContainer.findViewById(R.id.splash_icon_img);
		mWelcomeImg = (ImageView) mLaunchContainer.findViewById(R.id.welcome_img);
		mBmpList = new ArrayList<Bitmap>();

		// The two decodes run as separate tasks, so they can finish in either order. Only the
		// background's completion moves the launch sequence forward.
		new DecodeBitmapTask(mSplashBg).execute(R.drawable.splash_bg);
		new DecodeBitmapTask(mSplashIconImg).execute(R.drawable.splash_icon);
		
		return mLaunchContainer;
	}

	/**
	 * Decodes one drawable resource off the main thread, shows it in the given ImageView, and
	 * records it in mBmpList for recycling.
	 */
	class DecodeBitmapTask extends AsyncTask<Integer, Void, Bitmap> {
		private ImageView imageView;
		
		public DecodeBitmapTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// Only the first resource id passed to execute is decoded.
			int resId = params[0];
			return BitmapFactory.decodeResource(getResources(), resId);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				mBmpList.add(result);
				imageView.setImageBitmap(result);
				// The icon's top margin depends on the decoded bitmap height, so it can only be
				// set after decoding.
				if (imageView == mSplashIconImg) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSplashIconImg.getLayoutParams();
					params.topMargin = computeSplashIconNeedMargainTop(result.getHeight());
					mSplashIconImg.setLayoutParams(params);
				} else if (imageView == mSplashBg) {
					if (DataHelper.getWelcomeImage() != null) {
						// The 2000 ms delay is posted on the activity's decor view rather than on
						// one of the fragment's views.
						mContext.getWindow().getDecorView().postDelayed(new Runnable() {
							@Override
							public void run() {
								new ShowWelcomeImageTask().execute();
							}
						}, 2000);
					} else {
						prepareEnterApk();
					}
				}
			}
		}
	}
	
	class ShowWelcomeImageTask extends AsyncTask<Void, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(Void... params) {
			// The file is looked up again here rather than passed in.
			File file = DataHelper.getWelcomeImage();
			if (file != null) {
				try {
					// On a read error the bytes stay null, null is returned, and the app is
					// entered without the welcome image.
					bytesWelcomeImage = FileUtils.readFileToByteArray(file);
				} catch (IOException e) {
					Logger.e("Taurus", "从缓存中获取特殊启动图片时发生异常。" + file.getAbsolutePath(), e);
				}
				if (bytesWelcomeImage != null) {
					return BitmapFactory.decodeByteArray(bytesWelcomeImage, 0, bytesWelcomeImage.length);
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// A decoded welcome image stays on screen for 1.5 seconds before the app is entered;
			// with no bitmap, the app is entered at once.
			if (result != null) {
				mBmpList.add(result);
				mWelcomeImg.setImageBitmap(result);
				mWelcomeImg.setVisibility(View.VISIBLE);
				mWelcomeImg.postDelayed(new Runnable() {
					@Override
					public void run() {
						prepareEnterApk();
					}
				}, 1500);
			} else {
				prepareEnterApk();
			}
		}
	
	}
}

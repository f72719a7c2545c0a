/*
 * Base for keyword fragments that loads one picture into an ImageView. The decoded bitmap and its
 * raw bytes are stored in the host KeywordDetailsActivity's caches, keyed by URL. The picture is
 * stretched to the screen width.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout.LayoutParams;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.config.Configs;
import com.peltevel.apps.taurus.http.ImageDownloader;
import com.peltevel.apps.taurus.http.ImageDownloader.ImageResultHandler;
import com.peltevel.apps.taurus.ui.KeywordDetailsActivity;

public class KeywordBaseFragment extends BaseFragment {

	/**
	 * Not assigned in this class, so they read 0 and null unless set elsewhere.
	 */
	protected int layout;
	protected String picId;

	public int getLayout() {
		return layout;
	}

	public String getPicId() {
		return picId;
	}

	public void getPicture(final String picUrl, final ImageView mPic,
			BaseFragment fragment, final ProgressBar mLoadingBar) {
		// With no URL there is nothing to load, so the spinner is hidden at once.
		if (picUrl == null) {
			mLoadingBar.setVisibility(View.GONE);
			return;
		}

		ImageDownloader downloader = new ImageDownloader(2, picUrl);
		downloader.download(fragment, new ImageResultHandler() {

			@Override
			public void onResultHandle(byte[] data) {
				// Checked before decoding to skip the work once the view is gone. The check after
				// decoding recycles a bitmap nobody will show.
				if (data == null || ismDestroyViewFlag()) {
					return;
				}
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

				if (bmp == null) {
					return;
				}
				// The view may have been destroyed while decoding
				if (ismDestroyViewFlag()) {
					bmp.recycle();
					return;
				}

				((KeywordDetailsActivity) mContext).putToByteMap(picUrl, data);
				((KeywordDetailsActivity) mContext).putToBitmapMap(picUrl, bmp);
				mPic.setScaleType(ScaleType.FIT_XY);
				mLoadingBar.setVisibility(View.GONE);
				mPic.setImageBitmap(bmp);

				// The cast requires the ImageView to sit in a RelativeLayout. Only the width is
				// forced to the screen width, and FIT_XY stretches the image to fill it.
				LayoutParams params = (LayoutParams) mPic.getLayoutParams();
				params.width = (int) Configs.sResolutionWidth;
				mPic.setLayoutParams(params);
			}
		});
	}

}

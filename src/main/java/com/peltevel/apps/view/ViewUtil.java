package com.peltevel.apps.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class ViewUtil {

	public static DisplayMetrics sDisplayMetrics;

	public static final DisplayMetrics getDisplayMetrics(Context context) {
		// The metrics are cached on the first call and never refreshed afterwards.
		if (sDisplayMetrics != null) {
			return sDisplayMetrics;
		}
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		sDisplayMetrics = new DisplayMetrics();
		display.getMetrics(sDisplayMetrics);
		return sDisplayMetrics;
	}
	

	/**
	 * 将View的背景图片置为参数指定的图片。
	 * 参数中的图片不会被回收，View中原来的背景图片会被回收
	 * 
	 * @param v
	 * @param bmp
	 */
	public static final void setBackgroundDrawable(View v, Bitmap bmp) {
		if(v == null) {
			return;
		}
		
		// Only a BitmapDrawable background holds a bitmap that can be recycled.
		BitmapDrawable oldBg = v.getBackground() instanceof BitmapDrawable ? (BitmapDrawable) v.getBackground() : null;
		if (bmp != null) {
			v.setBackgroundDrawable(new BitmapDrawable(bmp));
		} else {
			v.setBackgroundDrawable(null);
		}
		// The old bitmap is recycled only after the view has dropped it, and never when it is
		// the bitmap passed in.
		if (oldBg != null) {
			Bitmap oldBgBmp = oldBg.getBitmap();
			if (oldBgBmp != null && oldBgBmp != bmp && oldBgBmp.isRecycled() == false) {
				oldBgBmp.recycle();
			}
		}
	}

	/**
	 * set View visibility
	 * @param v
	 * @param vislible
	 */
	public static final void setViewVisibility(View v, int vislible) {
		// A null view is ignored, and nothing is set when the visibility is already the same.
		if (v != null && v.getVisibility() != vislible) {
			v.setVisibility(vislible);
		}
	}
}

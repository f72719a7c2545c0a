/*
 * Draws a circular avatar: a thin ring in a resource colour around the edge, then the current
 * bitmap drawable scaled to the view's width and masked to a circle. The mask paints an opaque
 * circle into an offscreen ARGB bitmap and draws the picture over it with SRC_IN, so only pixels
 * inside the circle remain. One Paint is reconfigured for each pass, and super.onDraw is not
 * called, so ImageView's own drawing and scale type play no part.
 */
package com.peltevel.apps.taurus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.util.graphics.BmpUtil;

public class HeadPortraitView extends ImageView {
	private PorterDuffXfermode mXfermodeSRCIN;
	private Paint mPaint;

	public HeadPortraitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HeadPortraitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HeadPortraitView(Context context) {
		super(context);
		init();
	}

	/**
	 * Returns null for a null or recycled bitmap, or a diameter of zero or less. The circle's
	 * radius is reduced by 10 times Configs.wScale640. For example, a 200px width at scale 1 gives
	 * radius 90, leaving a gap inside the ring.
	 */
	private Bitmap croppedRoundBitmap(Bitmap bmp, int diameter) {
		Bitmap scaledSrcBmp;

		if (!(bmp != null && !bmp.isRecycled() && diameter > 0)) {
			return null;
		}

		if (bmp.getWidth() != diameter
				|| bmp.getHeight() != diameter) {
			scaledSrcBmp = Bitmap.createScaledBitmap(bmp, diameter,
					diameter, false);
		} else {
			scaledSrcBmp = bmp;
		}
		Bitmap output = Bitmap.createBitmap(diameter, diameter,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(0f);
		// The xfermode is cleared so the mask circle paints as plain opaque pixels.
		mPaint.setXfermode(null);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, diameter / 2
				- 10f * Configs.wScale640, mPaint);
		// With SRC_IN, the drawn bitmap shows only where the mask circle is already opaque.
		mPaint.setXfermode(mXfermodeSRCIN);

		canvas.drawBitmap(scaledSrcBmp, null, new Rect(0, 0, diameter,
				diameter), mPaint);
		return output;
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		mPaint.setDither(true);
		mXfermodeSRCIN = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// croppedRoundBitmap leaves the paint in FILL style with SRC_IN from the previous frame,
		// so stroke style and a null xfermode are restored first.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setXfermode(null);
		mPaint.setStrokeWidth(2f * Configs.wScale640);
		mPaint.setARGB(255, 212, 225, 233);
		mPaint.setColor(getResources().getColor(R.color.circle_color));
		// The ring is inset by the stroke width, e.g. a 200px view at scale 1 gives radius 98.
		canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2 - 2f*Configs.wScale640, mPaint);
		
		Drawable srcDrawable = getDrawable();
		// Requires a usable BitmapDrawable and a laid-out view. A new rounded bitmap is allocated
		// on every draw.
		if (BmpUtil.castBitmapDrawableAvaliable(srcDrawable) && getWidth() != 0 && getHeight() != 0) {
			Bitmap srcBmp = ((BitmapDrawable) srcDrawable).getBitmap();
			Bitmap roundBmp = croppedRoundBitmap(srcBmp, getWidth());

			if (BmpUtil.bmpAvaliable(roundBmp)) {
				canvas.drawBitmap(roundBmp, 0, 0, null);
			}
		}
	}
}

/*
 * Wraps BitmapFactory decoding so callers can pick a pixel format by Bitmap.Config, and checks,
 * recycles and scales bitmaps. Each Config overload looks up one of four shared, prebuilt Options
 * objects through obtainBmpOpts, then forwards to the matching Options overload, which calls
 * BitmapFactory directly. recycleDrawable and recycleBmp go through the two availability checks,
 * so null, already recycled or non-bitmap input is skipped. scaleBitmap recycles its input once it
 * has made a scaled copy.
 */
package com.peltevel.apps.util.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.FileDescriptor;
import java.io.InputStream;

// 关于Bitmap像素位数与对于的存储空间说明
// A_8：1个像素存储需要1个字节
// RGB_565：1个像素存储需要2个字节
// ARGB_4444：1个像素存储需要2个字节
// ARGB_8888：1个像素存储需要4个字节
// 所以ARGB_8888的占用空间>RGB_565占用空间=ARGB_4444>A_8
public class BmpUtil
{

	/**
	 * One Options object per config is built once and shared by every decode that asks for that
	 * config.
	 */
	private static final BitmapFactory.Options		OPTS_ALPH_8	= new BitmapFactory.Options();

	private static final BitmapFactory.Options		OPTS_RGB_565	= new BitmapFactory.Options();

	@Deprecated
	private static final BitmapFactory.Options		OPTS_ARGB_4444	= new BitmapFactory.Options();

	private static final BitmapFactory.Options		OPTS_ARGB_8888	= new BitmapFactory.Options();

	static
	{
		OPTS_ALPH_8.inPreferredConfig = Bitmap.Config.ALPHA_8;
		// inPurgeable lets decoded pixels be purged under memory pressure. inInputShareable lets
		// them keep a reference to the input data instead of a deep copy.
		OPTS_ALPH_8.inPurgeable = true;
		OPTS_ALPH_8.inInputShareable = true;
		OPTS_RGB_565.inPreferredConfig = Bitmap.Config.RGB_565;
		OPTS_RGB_565.inPurgeable = true;
		OPTS_RGB_565.inInputShareable = true;
		OPTS_ARGB_4444.inPreferredConfig = Bitmap.Config.ARGB_4444;
		OPTS_ARGB_4444.inPurgeable = true;
		OPTS_ARGB_4444.inInputShareable = true;
		OPTS_ARGB_8888.inPreferredConfig = Bitmap.Config.ARGB_8888;
		OPTS_ARGB_8888.inPurgeable = true;
		OPTS_ARGB_8888.inInputShareable = true;
	}

	public static boolean bmpAvaliable(Bitmap bmp)
	{
		return bmp != null && !bmp.isRecycled();
	}

	public static boolean castBitmapDrawableAvaliable(Drawable d)
	{
		return d != null && d instanceof BitmapDrawable;
	}

	public static Bitmap decodeByteArray(byte[] data, int offset, int length, Bitmap.Config inPreferredConfig)
	{
		return decodeByteArray(data, offset, length, obtainBmpOpts(inPreferredConfig));
	}

	public static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options opts)
	{
		return BitmapFactory.decodeByteArray(data, offset, length, opts);
	}

	public static Bitmap decodeFile(String pathName, Bitmap.Config inPreferredConfig)
	{
		return decodeFile(pathName, obtainBmpOpts(inPreferredConfig));
	}

	public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts)
	{
		return BitmapFactory.decodeFile(pathName, opts);
	}

	public static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, Bitmap.Config inPreferredConfig)
	{
		return decodeFileDescriptor(fd, outPadding, obtainBmpOpts(inPreferredConfig));
	}

	public static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, BitmapFactory.Options opts)
	{
		return BitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
	}

	public static Bitmap decodeResource(Resources res, int id, Bitmap.Config inPreferredConfig)
	{
		return decodeResource(res, id, obtainBmpOpts(inPreferredConfig));
	}

	public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options opts)
	{
		return BitmapFactory.decodeResource(res, id, opts);
	}

	public static Bitmap decodeResourceStream(Resources res, TypedValue value, InputStream is, Rect pad, Bitmap.Config inPreferredConfig)
	{
		return decodeResourceStream(res, value, is, pad, obtainBmpOpts(inPreferredConfig));
	}

	public static Bitmap decodeResourceStream(Resources res, TypedValue value, InputStream is, Rect pad, BitmapFactory.Options opts)
	{
		return BitmapFactory.decodeResourceStream(res, value, is, pad, opts);
	}

	public static Bitmap decodeStream(InputStream is, Rect outPadding, Bitmap.Config inPreferredConfig)
	{
		return decodeStream(is, outPadding, obtainBmpOpts(inPreferredConfig));
	}

	public static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts)
	{
		return BitmapFactory.decodeStream(is, outPadding, opts);
	}

	private static BitmapFactory.Options obtainBmpOpts(Bitmap.Config inPreferredConfig)
	{
		// Maps a config to its shared Options. Any other config, or null, yields null, and
		// BitmapFactory then decodes with its default options.
		return Bitmap.Config.ALPHA_8 == inPreferredConfig ? OPTS_ALPH_8 : Bitmap.Config.RGB_565 == inPreferredConfig ? OPTS_RGB_565 : Bitmap.Config.ARGB_4444 == inPreferredConfig ? OPTS_ARGB_4444
				: Bitmap.Config.ARGB_8888 == inPreferredConfig ? OPTS_ARGB_8888 : null;
	}

	/**
	 * Null and already recycled bitmaps are ignored, so calling this twice on the same bitmap is
	 * harmless.
	 */
	public static void recycleBmp(Bitmap bmp)
	{
		if (bmpAvaliable(bmp))
		{
			bmp.recycle();
		}
	}

	/**
	 * Only a BitmapDrawable holds a bitmap to free; null and other drawables are left alone.
	 */
	public static final void recycleDrawable(Drawable d)
	{
		if (castBitmapDrawableAvaliable(d))
		{
			recycleBmp(((BitmapDrawable) d).getBitmap());
		}
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, float parentWidth, float parentHeight)
	{
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleRatio;
		float scaleWidth = parentWidth / bitmapWidth;
		float scaleHeight = parentHeight / bitmapHeight;
		// The smaller ratio wins, so the image fits inside the box with its aspect ratio kept. For
		// example, 200×100 into 100×100 gives ratios 0.5 and 1.0, hence 0.5 and a 100×50 result.
		if (scaleWidth < scaleHeight)
		{
			scaleRatio = scaleWidth;
		}
		else
		{
			scaleRatio = scaleHeight;
		}
		// A ratio above 1 enlarges the image; a ratio of exactly 1 returns the input untouched.
		if (scaleRatio != 1)
		{
			matrix.postScale(scaleRatio, scaleRatio);
			Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
			// The source is recycled after copying, so callers must use only the returned bitmap
			// from here on.
			recycleBmp(bitmap);
			return result;
		}
		return bitmap;
	}

}

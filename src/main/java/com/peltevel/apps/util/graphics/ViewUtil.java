/*
 * Helpers that change a view's alpha, visibility, layer type, image, background, focus or compound
 * drawable, several of them only when the new value differs from the current one. Both
 * setBackground overloads recycle the replaced background's bitmap through BmpUtil, unless
 * sharesBitmap finds the new background uses that same bitmap. getDisplayMetrics reads the default
 * display once and caches the result in a static field shared by all callers.
 */
package com.peltevel.apps.util.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtil {

	public enum TextViewDrawablePosition
	{
		LEFT, TOP, RIGHT, BOTTOM
	}

	public ViewUtil() {
		super();
	}

	public static final void controlAlpha(View v, float target)
	{
		controlAlpha(v, target, 100);
	}

	public static final void controlAlpha(View v, float target, int precision)
	{
		if (null != v)
		{
			if (precision <= 0)
			{
				precision = 100;
			}
			// Alpha is compared after scaling by precision and truncating, so changes smaller than
			// 1/precision are skipped. For example, with precision 100, 0.504 and 0.509 both give
			// 50, and setAlpha is not called.
			if ((int) (v.getAlpha() * precision) != (int) (target * precision))
			{
				v.setAlpha(target);
			}
		}
	}

	/**
	 * Filled on the first getDisplayMetrics call. Later calls return this same object without
	 * re-reading the display, whatever context they pass.
	 */
	public static DisplayMetrics	sDisplayMetrics;

	public static final DisplayMetrics getDisplayMetrics(Context context)
	{
		if (null == sDisplayMetrics)
		{
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			sDisplayMetrics = new DisplayMetrics();
			display.getMetrics(sDisplayMetrics);
		}
		return sDisplayMetrics;
	}

	public static final void requestFocus(View v, boolean focusable, boolean inTouchMode)
	{
		// The view must be focusable, and focusable in touch mode while in touch mode, before
		// requestFocus can take focus. v must not be null here.
		v.setFocusable(focusable);
		v.setFocusableInTouchMode(inTouchMode);
		v.requestFocus();
	}

	public static final void setBackground(View v, int background)
	{
		if (null != v)
		{
			Drawable oldBg = v.getBackground();
			v.setBackgroundResource(background);
			// If the new background draws the same bitmap as the old one, recycling it would break
			// the new background. So the old bitmap is freed only when they differ.
			if (!sharesBitmap(oldBg, v.getBackground()))
			{
				BmpUtil.recycleDrawable(oldBg);
			}
		}
	}

	public static final void setBackground(View v, Bitmap bmp)
	{
		if (null != v)
		{
			Drawable oldBg = v.getBackground();
			v.setBackgroundDrawable(BmpUtil.bmpAvaliable(bmp) ? new BitmapDrawable(bmp) : null);
			if (!sharesBitmap(oldBg, v.getBackground()))
			{
				BmpUtil.recycleDrawable(oldBg);
			}
		}
	}

	private static boolean sharesBitmap(Drawable a, Drawable b)
	{
		// False when either drawable is null or not a BitmapDrawable.
		return a instanceof BitmapDrawable && b instanceof BitmapDrawable
				&& ((BitmapDrawable) a).getBitmap() == ((BitmapDrawable) b).getBitmap();
	}

	public static final void setImage(ImageView image, int id)
	{
		if (null != image)
		{
			image.setImageResource(id);
		}
	}

	public static final void setImage(ImageView image, Bitmap bmp)
	{
		if (null != image)
		{
			image.setImageBitmap(BmpUtil.bmpAvaliable(bmp) ? bmp : null);
		}
	}

	public static final void setLayerType(View v, int type, Paint paint)
	{
		// A non-null paint forces the call even when the type is unchanged, since the paint itself
		// may differ.
		if (null != v && (v.getLayerType() != type || null != paint))
		{
			v.setLayerType(type, paint);
		}
	}

	/**
	 * 将textview指定的图片文字位置设置为上下左右中的一个.
	 * 
	 * @param context
	 *            用于获取资源的上下文
	 * @param textview
	 *            目标TextView
	 * @param resId
	 *            图片资源id
	 * @param POSITION
	 *            TextViewDrawablePosition中的四个值之一
	 */
	public static final void setTextViewDrawable(Context context, TextView textview, int resId, TextViewDrawablePosition POSITION)
	{
		Drawable drawable = context.getResources().getDrawable(resId);
		// setCompoundDrawables draws nothing without bounds, so the drawable gets its intrinsic
		// size first.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		Drawable[] orgBounds = textview.getCompoundDrawables();// 注意 ,这两行一定要在setCompoundDrawables之前，否则取不到值.
		// The array is ordered left, top, right, bottom, and each case replaces one slot while
		// keeping the other three. A null position throws NullPointerException at this switch.
		switch (POSITION)
		{
		case LEFT:
			textview.setCompoundDrawables(drawable, orgBounds[1], orgBounds[2], orgBounds[3]);
			break;
		case TOP:
			textview.setCompoundDrawables(orgBounds[0], drawable, orgBounds[2], orgBounds[3]);
			break;
		case RIGHT:
			textview.setCompoundDrawables(orgBounds[0], orgBounds[1], drawable, orgBounds[3]);
			break;
		case BOTTOM:
			textview.setCompoundDrawables(orgBounds[0], orgBounds[1], orgBounds[2], drawable);
			break;
		default:
			break;
		}
	}

	public static final void setViewVisibility(View v, int visibility)
	{
		if (null != v && v.getVisibility() != visibility)
		{
			v.setVisibility(visibility);
		}
	}
	
	
}

package com.peltevel.apps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image is clipped to a rectangle with rounded corners.
 */
public class RoundRectView extends ImageView {
	private int rx = 0;
	private int ry = 0;
	private Path path = new Path();
	private RectF rect = new RectF();

	public RoundRectView(Context context) {
		super(context);
		// clipPath needs a software layer on older hardware-accelerated devices.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public RoundRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setXYRadius(int rx, int ry) {
		this.rx = rx;
		this.ry = ry;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		rect.set(0, 0, getWidth(), getHeight());
		path.addRoundRect(rect, rx, ry, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}

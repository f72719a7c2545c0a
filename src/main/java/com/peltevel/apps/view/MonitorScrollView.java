package com.peltevel.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll change to its listener.
 */
public class MonitorScrollView extends ScrollView {

	public interface OnMonitorScrollChangedListener {
		void onMonitorScrollChanged(int l, int t, int oldl, int oldt);
	}

	private OnMonitorScrollChangedListener onMonitorScrollChangedListener;

	public MonitorScrollView(Context context) {
		super(context);
	}

	public MonitorScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MonitorScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnMonitorScrollListener(OnMonitorScrollChangedListener onMonitorScrollChangedListener) {
		this.onMonitorScrollChangedListener = onMonitorScrollChangedListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onMonitorScrollChangedListener != null) {
			onMonitorScrollChangedListener.onMonitorScrollChanged(l, t, oldl, oldt);
		}
	}
}

package com.peltevel.apps.util.graphics;

import android.view.View;

/**
 * Measures a view with unspecified specs, so the result is its wanted size even before layout.
 */
public class GetWidgetHeightAndWidthUtil {

	public static int getWidgetHeight(View view) {
		measure(view);
		return view.getMeasuredHeight();
	}

	public static int getWidgetWidth(View view) {
		measure(view);
		return view.getMeasuredWidth();
	}

	private static void measure(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
	}
}

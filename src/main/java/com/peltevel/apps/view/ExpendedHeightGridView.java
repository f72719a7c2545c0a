/*
 * Grid view that always asks to be measured at its full content height, so every row shows when it
 * sits inside a scroll view.
 */
package com.peltevel.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * <p>
 * Description:	处理scrollView嵌套gridView导致显示不全得问题
 */
public class ExpendedHeightGridView extends GridView {

	public ExpendedHeightGridView(Context context) {
		super(context);
	}

	public ExpendedHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpendedHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// An AT_MOST spec with a huge size lets GridView measure all rows. The shift by 2
			// keeps the value inside the size bits of a MeasureSpec, because its top two bits hold
			// the mode.
			int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,
					View.MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);  
	}

	
}

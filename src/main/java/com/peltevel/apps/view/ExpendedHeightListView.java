package com.peltevel.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * <p>
 * Description:	处理scrollView嵌套listView导致显示不全得问题
 */
public class ExpendedHeightListView extends ListView {

	public ExpendedHeightListView(Context context) {
		super(context);
	}

	public ExpendedHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpendedHeightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Same as ExpendedHeightGridView: every row is measured, so a parent ScrollView gets
			// the full height.
			int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,
					View.MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);  
	}

	
}

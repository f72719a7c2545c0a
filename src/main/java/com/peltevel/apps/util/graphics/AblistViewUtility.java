/*
 * Sets a ListView's height to the summed measured heights of all adapter items plus the dividers
 * between them, so every row is laid out at once.
 */
package com.peltevel.apps.util.graphics;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AblistViewUtility {
	
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		//获得listview中的适配器
		ListAdapter adapter=listView.getAdapter();
		if(adapter==null){
			return;//当listview没有适配器时，直接退出
		}
		int totalHeight=0;
		for(int i=0;i<adapter.getCount();i++){
			//子项里面有linearlayout或相对布局，所有控制他的高度必须先measure一下
			View listItem=adapter.getView(i, null, listView);
			// measure(0, 0) passes an unspecified spec, so each item reports its natural height.
			// For example, three 50px rows with a 2px divider give 150 + 2 × 2 = 154.
			listItem.measure(0, 0);
			
			//计算子项,view总占的高度
			totalHeight += listItem.getMeasuredHeight();
		}
		//listview的实际高度等于所有子项的高度+分割线的总高度
		ViewGroup.LayoutParams params=listView.getLayoutParams();
		params.height=totalHeight+ (listView.getDividerHeight()*(adapter.getCount()-1));
		listView.setLayoutParams(params);
	}
	
}

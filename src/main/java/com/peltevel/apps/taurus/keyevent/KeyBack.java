package com.peltevel.apps.taurus.keyevent;

/** 监听返回键的接口 */
public interface KeyBack {

	/** 返回true表示方法内部已处理完Back键，或者不用处理了。<br>返回false表示方法内部未能处理Back键 */
	boolean echo();
	
	
}

package com.peltevel.apps.util;

import com.peltevel.apps.AppException;

/**
 * 可回收的资源，由{@link RecycleableHolder}与{@link RecycleableLruCache}管理。
 */
public interface Recycleable {

	/**
	 * 资源占用的字节数
	 */
	int size();

	boolean canRecycle();

	void recycle() throws AppException;
}

/*
 * Receives a finished load result typed as some LoadResult subtype.
 */
package com.peltevel.apps.load;

public interface ILoadResultHandle<T extends LoadResult<?>> {
	/**
	 * 处理结果
	 */
	void onResultHandle(T data);
}

/*
 * Holds loaded data until recycleResult drops the reference, after which getOrignalData returns
 * null.
 */
package com.peltevel.apps.load;

public class LoadResult<T> {

	private T orignalData;

	public LoadResult(T orignalData) {
		this.orignalData = orignalData;
	}

	/**
	 * 获取原始数据
	 */
	public T getOrignalData() {
		return orignalData;
	}

	/**
	 * 回收数据
	 */
	public void recycleResult() {
		orignalData = null;
	}
}

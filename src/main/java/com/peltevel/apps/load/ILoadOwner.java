package com.peltevel.apps.load;

/**
 * Loaders ask this to decide whether a finished result is delivered or discarded.
 */
public interface ILoadOwner {
	/**
	 * 是否可以显示加载结果
	 * 
	 * @return 如果可以显示加载结果，则为TRUE，否则为FALSE
	 */
	boolean canLoad();
}

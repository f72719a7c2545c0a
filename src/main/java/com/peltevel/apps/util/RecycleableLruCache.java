/*
 * Holds one shared LruCache of Recycleable values, created once by init and weighted by each
 * value's size(). When an entry leaves the cache, it is recycled at once if it allows this;
 * otherwise it goes to RecycleableHolder, which must already be initialised.
 */
package com.peltevel.apps.util;

import android.util.LruCache;

import com.peltevel.apps.AppException;

public class RecycleableLruCache {
	private static LruCache<String, Recycleable> instance;
	private static boolean inited = false;

	public static LruCache<String, Recycleable> getInstance() {
		return instance;
	}

	public static void init(int cacheSize) {
		if (inited) {
			return;
		}

		RecycleableLruCache.instance = new LruCache<String, Recycleable>(cacheSize) {
			@Override
			protected int sizeOf(String key, Recycleable value) {
				if (value == null) {
					return 0;
				} else {
					// The capacity passed to init is therefore in the same units that size()
					// returns.
					return value.size();
				}
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Recycleable oldValue, Recycleable newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);

				// This runs on eviction, explicit removal and replacement alike, and both a
				// refusal and a failed recycle hand the resource to RecycleableHolder for a later
				// try.
				if (oldValue != null) {
					if (oldValue.canRecycle()) {
						try {
							oldValue.recycle();
						} catch (AppException e) {
							Logger.e(RecycleableHolder.class, "回收资源时发生异常。key=" + key, e);
							RecycleableHolder.add(key, oldValue);
						}
					} else {
						RecycleableHolder.add(key, oldValue);
					}
				}
			}
		};

		inited = true;
		Logger.i(RecycleableHolder.class, "初始化RecycleableLruCache成功。cacheSize=" + cacheSize);
	}
}

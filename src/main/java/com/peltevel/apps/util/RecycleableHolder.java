/*
 * Keeps resources that could not be freed at once, with the resource as map key and its string key
 * as value, and frees them later on a background thread. init creates the map and starts a thread
 * that, every interval milliseconds, takes out each entry whose canRecycle is true, calls recycle
 * outside the lock, and puts back any that threw AppException. totalSize is the summed size() of
 * held entries: add raises it, the sweep lowers it for removed entries and restores it for
 * failures. init must run before add, because add locks on the map that init creates.
 */
package com.peltevel.apps.util;

import com.peltevel.apps.AppException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * 本类提供了缓存将要回收资源的功能。主要用于存放{@link android.util.LruCache LruCache}不能马上地收的{@link Recycleable 资源}。
 *
 */
public class RecycleableHolder {
	/**
	 * Keyed by the resource itself, so adding the same resource twice replaces its key string,
	 * while totalSize still grows by its size each time.
	 */
	private static Map<Recycleable, String> objects;
	/**
	 * Sum in bytes; the logs divide by 1024, so 3000 bytes shows as 2k.
	 */
	private static int totalSize;
	private static boolean inited = false;
	private static Thread recycleResourcesThread;

	/**
	 * 将需要回收的资源加入到本类的缓存中。
	 * 
	 * @param key 用来唯一标识资源的key
	 * @param recycleable 实现了{@link Recycleable}接口的类的对象
	 */
	public static void add(String key, Recycleable recycleable) {
		synchronized (objects) {
			objects.put(recycleable, key);
			totalSize += recycleable.size();
		}
		Logger.i(RecycleableHolder.class, "添加待回收资源到RecycleableHolder。key=" + key + ", size=" + (recycleable.size() / 1024) + "k, totalSize=" + (totalSize / 1024) + "k");
	}

	public static int getTotalSize() {
		return totalSize;
	}

	/**
	 * 初始化本类。<b>注意：</b>在真正使用之前，请首先初始化本类。最好在包含{@code Main Activity}的项目中初始化，初始化一次就够了。
	 * 
	 * @param maxSize 缓存的最大容量（单位：字节）
	 * @param interval 清理线程的间隔（单位：毫秒）
	 */
	public static void init(final int maxSize, final long interval) {
		if (inited) {
			Logger.e(RecycleableHolder.class, "请不要重复初始化RecycleableHolder。");
			return;
		}

		// Each Hashtable call is synchronized, and the explicit blocks also make iteration and the
		// paired totalSize updates atomic with respect to add.
		RecycleableHolder.objects = new Hashtable<Recycleable, String>();
		recycleResourcesThread = new Thread() {
			public void run() {
				for (;;) {
					try {
						// An interrupt ends the sleep early, so the sweep runs at once.
						sleep(interval);
					} catch (InterruptedException e) {
					}

					try {
						// Removed entries are gathered here so the recycle calls, which may be
						// slow, run after the lock is released and add is not held up.
						Map<Recycleable, String> recycled = new HashMap<Recycleable, String>();

						synchronized (RecycleableHolder.objects) {
							for (Iterator<Map.Entry<Recycleable, String>> it = RecycleableHolder.objects.entrySet().iterator(); it.hasNext();) {
								Map.Entry<Recycleable, String> entry = it.next();
								Recycleable key = entry.getKey();
								if (key != null) {
									if (key.canRecycle()) {
										recycled.put(key, entry.getValue());
										// Removing through the iterator keeps the ongoing
										// iteration valid.
										it.remove();
										RecycleableHolder.totalSize -= key.size();
									} else {
										continue;
									}
								} else {
									RecycleableHolder.objects.remove(key);
								}
							}
						}

						Map<Recycleable, String> recycleFailed = new HashMap<Recycleable, String>();
						int failedSize = 0;
						for (Iterator<Map.Entry<Recycleable, String>> it = recycled.entrySet().iterator(); it.hasNext();) {
							Map.Entry<Recycleable, String> entry = it.next();
							Recycleable key = entry.getKey();
							String value = entry.getValue();
							try {
								key.recycle();
								Logger.i(RecycleableHolder.class, "成功回收资源。key=" + value);
							} catch (AppException e) {
								recycleFailed.put(key, value);
								failedSize += key.size();
								Logger.e(RecycleableHolder.class, "回收资源时发生异常。key=" + value, e);
							}
						}
						synchronized (RecycleableHolder.objects) {
							// Failed resources go back with their size re-added, so the next sweep
							// tries them again; for example, if entries of 100 and 50 bytes are
							// removed and the 50 fails, totalSize ends 100 lower.
							RecycleableHolder.objects.putAll(recycleFailed);
							RecycleableHolder.totalSize += failedSize;
						}

						// The recycled count is the entries removed minus those that failed.
						Logger.i(RecycleableHolder.class, "清理RecycleableHolder完成。回收" + (recycled.size() - recycleFailed.size()) + "个, totalSize=" + (totalSize / 1024) + "k");
					} catch (Throwable e) {
						// Catching Throwable keeps the endless loop running after any error in one
						// sweep.
						Logger.e(RecycleableHolder.class, "回收被从缓存中清除掉的资源的守护线程发生异常。", e);
					}
				}
			}
		};
		recycleResourcesThread.start();

		inited = true;
		Logger.i(RecycleableHolder.class, "初始化RecycleableHolder成功。maxSize=" + maxSize + ", interval=" + interval);
	}
}

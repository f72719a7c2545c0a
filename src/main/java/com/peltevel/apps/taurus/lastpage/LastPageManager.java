/*
 * Process-wide registry of banner pages grouped by a caller-chosen tag. excute() runs each page's
 * loading and stores the pages under the tag. The other calls read or set their clicked flags,
 * collect their animators, free their bitmaps, or run and stop one sequential AnimatorSet per tag.
 * Most calls throw on an empty tag, and several also throw when the tag has no list.
 */
package com.peltevel.apps.taurus.lastpage;

import android.animation.Animator;
import android.animation.AnimatorSet;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LastPageManager {
	// 锁
	private static byte[] mLock = new byte[0];
	// 私有静态对象
	private static LastPageManager mInstance = null;
	// 动画集合
	private Map<String, AnimatorSet> mAnims;
	// 所有的page
	private Map<String, List<LastPage>> mLastPages;

	private LastPageManager() {
		mAnims  = new HashMap<String, AnimatorSet>();
		mLastPages = new HashMap<String, List<LastPage>>();
	}

	// 获得对象
	public static final LastPageManager getInstance() {
		// Lazy creation, synchronised on a static lock, with the null check repeated inside so
		// only one instance is built.
		if (mInstance == null) {
			synchronized (mLock) {
				if (mInstance == null)
					mInstance = new LastPageManager();
			}
		}
		return mInstance;
	}

	/**
	 * An empty tag is silently ignored. Null or empty pages leave any earlier list for the tag as
	 * it was.
	 */
	public void excute(String tag, LastPage... pages) {
		if (StringUtils.isEmpty(tag)) {
			return;
		}
		if (pages != null && pages.length > 0) {
			List<LastPage> list = new LinkedList<LastPage>();
			for (LastPage page : pages) {
				page.excute();
				list.add(page);
			}
			// Replaces any earlier list under the same tag. The earlier pages' bitmaps are not
			// recycled here.
			mLastPages.put(tag, list);
		}
	}

	public List<Animator> getAnims(String tag) throws Exception {
		if (StringUtils.isEmpty(tag)) {
			throw new Exception("tag不能为空");
		}
		List<LastPage> lastPages = mLastPages.get(tag);
		if (lastPages == null) {
			return null;
		}
		List<Animator> anims = new LinkedList<Animator>();
		for (LastPage page : lastPages) {
			// Each unclicked page contributes zero or two animators. Example: pages A (clicked), B
			// and C with pairs give [hide B, show B, hide C, show C].
			if (page != null && !page.isClicked()) {
				anims.addAll(page.getAnimList());
			}
		}
		return anims;
	}

	public <T extends LastPage> boolean isLastPageClicked(String tag,
			Class<T> cls) throws NullPointerException, Exception {
		if (StringUtils.isEmpty(tag)) {
			throw new Exception("tag不能为空");
		}

		if (cls == null) {
			throw new NullPointerException("cls不能为空指针");
		}

		List<LastPage> lastPages = mLastPages.get(tag);
		if (lastPages == null) {
			throw new Exception("tag对应的列表为空");
		}
		boolean isClicked = false;
		for (LastPage page : lastPages) {
			// Matching uses exact class names, so a subclass of cls does not match. The first
			// match decides, and no match yields false.
			if (page != null
					&& StringUtils.equals(page.getClass().getName(),
							cls.getName())) {
				isClicked = page.isClicked();
				break;
			}
		}
		return isClicked;
	}

	public <T extends LastPage> boolean isLastPageClicked(String tag,
			Class<T> cls, int position) throws NullPointerException, Exception {
		if (StringUtils.isEmpty(tag)) {
			throw new Exception("tag不能为空");
		}

		if (cls == null) {
			throw new NullPointerException("cls不能为空指针");
		}

		if (position < 0) {
			throw new Exception("index下标不能为负数");
		}

		List<LastPage> lastPages = mLastPages.get(tag);
		if (lastPages == null) {
			throw new Exception("tag对应的列表为空");
		}

		// Example: with 3 pages, position 3 gives 2 < 3 and throws, while position 2 is allowed.
		if (lastPages.size() - 1 < position) {
			throw new Exception("tag对应的列表数组越界");
		}
		LastPage page = lastPages.get(position);
		if (!StringUtils.equals(page.getClass().getName(), cls.getName())) {
			throw new Exception("对象不匹配");
		}

		return page != null ? page.isClicked() : false;
	}

	public <T extends LastPage> void setLastPageClicked(String tag,
			Class<T> cls) throws NullPointerException,
			Exception {
		if (StringUtils.isEmpty(tag)) {
			throw new Exception("tag不能为空");
		}

		if (cls == null) {
			throw new NullPointerException("cls不能为空指针");
		}

		List<LastPage> lastPages = mLastPages.get(tag);
		if (lastPages == null) {
			throw new Exception("tag对应的列表为空");
		}
		// Unlike the query above, this marks every page of the class, not just the first.
		for (LastPage page : lastPages) {
			if (page != null
					&& StringUtils.equals(page.getClass().getName(),
							cls.getName())) {
				page.setClicked(true);
			}
		}
	}

	public <T extends LastPage> void setLastPageClicked(String tag,
			Class<T> cls, int position)
			throws NullPointerException, Exception {
		if (StringUtils.isEmpty(tag)) {
			throw new Exception("tag不能为空");
		}

		if (cls == null) {
			throw new NullPointerException("cls不能为空指针");
		}

		if (position < 0) {
			throw new Exception("index下标不能为负数");
		}

		List<LastPage> lastPages = mLastPages.get(tag);
		if (lastPages == null) {
			throw new Exception("tag对应的列表为空");
		}

		if (lastPages.size() - 1 < position) {
			throw new Exception("tag对应的列表数组越界");
		}
		LastPage page = lastPages.get(position);
		if (!StringUtils.equals(page.getClass().getName(), cls.getName())) {
			throw new Exception("对象不匹配");
		}
		page.setClicked(true);
	}

	public void recyceBmps(String tag) throws Exception {
		if (StringUtils.isEmpty(tag)) {
			throw new Exception("tag不能为空");
		}

		List<LastPage> lastPages = mLastPages.get(tag);
		if (lastPages == null) {
			return;
		}

		for (LastPage page : lastPages) {
			if (page != null) {
				page.recycleBmps();
			}
		}

	}

	/**
	 * An unknown tag, or no unclicked page with animators, starts nothing and leaves any running
	 * set alone.
	 */
	public void startAnimatorSet(String tag) throws Exception {
		List<Animator> anims = getAnims(tag);
		if (anims != null && anims.size() > 0) {
			// The old set for the tag is ended first. It shares the same animator objects that the
			// new set is about to play.
			stopAnimatorSet(tag);
			AnimatorSet set = new AnimatorSet();
			set.playSequentially(anims);
			set.start();
			mAnims.put(tag, set);
		}
	}

	public void stopAnimatorSet(String tag) throws Exception {
		if (StringUtils.isEmpty(tag)) {
			throw new Exception("tag不能为空");
		}
		AnimatorSet oldSet = mAnims.get(tag);
		if (oldSet != null) {
			// end() jumps the set's animators to their final values. The set stays in the map
			// until the next start replaces it.
			oldSet.end();
		}
	}
}

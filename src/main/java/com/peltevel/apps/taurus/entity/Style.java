/*
 * Describes one style by name, image and id, and maps the known style ids to drawable resource ids
 * for its picture.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;
import com.peltevel.apps.taurus.R;

import java.util.HashMap;
import java.util.Map;

public class Style extends JacksonEntity {

	private static final long serialVersionUID = 7519613698301487766L;

	/**
	 * Filled once in the static block, then only read.
	 */
	private static final Map<Integer, Integer> STYLE_IMAGE_RES_IDS;

	public String name;
	public int image;
	public int id;

	static {
		STYLE_IMAGE_RES_IDS = new HashMap<Integer, Integer>();
		STYLE_IMAGE_RES_IDS.put(37354, R.drawable.question_pic_officelady);
		STYLE_IMAGE_RES_IDS.put(37355, R.drawable.question_pic_casual);
		STYLE_IMAGE_RES_IDS.put(37356, R.drawable.question_pic_fashion);
		STYLE_IMAGE_RES_IDS.put(37357, R.drawable.question_pic_selfhood);
		STYLE_IMAGE_RES_IDS.put(37358, R.drawable.question_pic_commuting);
		STYLE_IMAGE_RES_IDS.put(37359, R.drawable.question_pic_figaro);
	}

	/**
	 * An unmapped id gives 0, which Android never uses as a resource id. For example, 37355 gives
	 * question_pic_casual and 1 gives 0.
	 */
	public static int getImageResId(int id) {
		Integer imageResId = STYLE_IMAGE_RES_IDS.get(id);
		return imageResId == null ? 0 : imageResId.intValue();
	}
}

/*
 * Holds one item's fields, with setters that reshape loosely typed input into likeDislike, url and
 * download.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

import org.apache.commons.lang3.StringUtils;

public class Thing extends JacksonEntity {

	private static final long serialVersionUID = 5474563801979215499L;

	public String _id;

	public ItemPayType payType;
	
	public int canBuy = -1;
	
	public String desc;

	public String url;
	
	public String url_mobile;
	
	public boolean download;

	public int type;

	public int likeDislike;

	public String img;

	public String brand;

	public String title;

	public String price;
	
	/**
	 * true maps to 1 and false to 0, while an Integer is copied as is; null or any other type
	 * leaves likeDislike unchanged.
	 */
	public void setFav(Object obj) {
		if (obj != null) {
			if (obj instanceof Boolean) {
				likeDislike = (Boolean) obj ? 1 : 0;
			} else if (obj instanceof Integer) {
				likeDislike = (Integer) obj;
			}
		}
	}
	
	/**
	 * Needs exactly three elements: [1] becomes url, download is true only when [2] equals "1",
	 * and [0] is not read.
	 */
	public void setUrl(String[] urls) {
		if (urls != null && urls.length == 3) {
			url = urls[1];
			download = StringUtils.equals(urls[2], "1");
		}
	}
	
}

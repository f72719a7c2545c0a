/*
 * Wraps a single shared link string, url.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

/**
 * 分享链接
 * 
 */
public class SharedUrl extends JacksonEntity {

	private static final long serialVersionUID = -4584033026435750099L;

	public String url;
}

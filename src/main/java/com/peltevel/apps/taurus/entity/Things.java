/*
 * Groups a titled list of Thing entries; size starts at 10 unless input sets it.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

import java.util.List;

public class Things extends JacksonEntity {

	private static final long serialVersionUID = 8734889770865989516L;

	public int size = 10;

	public String title;

	public List<Thing> l;

}

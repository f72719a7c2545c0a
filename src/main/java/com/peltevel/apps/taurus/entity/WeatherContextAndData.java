/*
 * Bundles an attire, a page position, a like flag and a Context; VoteTask reads attire and like.
 */
package com.peltevel.apps.taurus.entity;

import android.content.Context;

public class WeatherContextAndData {
	public WeatherAttire.Attire attire;
	public int pagePosition;
	public boolean like;
	public Context context;
}

/*
 * Shared app constants: a log tag, a track-event batch limit of 50 and an upload interval of
 * 1000*60*5 = 300000.
 */
package com.peltevel.apps;

public class Constants {
	
	public static final String LOG_TAG = "SugarladyApp";
	
	public static final int SUGARLADY_TRACK_EVENT_BATCH_LIMIT = 50;
	public static final int SUGARLADY_TRACK_EVENT_UPLOAD_INTERVAL = 1000*60*5;
}

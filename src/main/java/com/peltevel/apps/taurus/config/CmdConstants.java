/*
 * Integer codes carried in Message.what between bound activities and TaurusService, grouped in the
 * ranges 1–3, 10–11, 20–21 and 10000–10003. handleClientMessage switches on them, so every code
 * must stay distinct.
 */
package com.peltevel.apps.taurus.config;

public class CmdConstants {
	public static final int CMD_BIND_SERVICE = 1;
	public static final int CMD_UNBIND_SERVICE = 2;
	public static final int CMD_IS_NEW_VERSION_AVAILABLE = 3;
	
	public static final int CMD_HOMEPAGE_WEATHERATTIRE = 10;
	public static final int CMD_HOMEPAGE_WEATHERATTIRE_BY_SCHEDULE_TIME = 11;
	public static final int CMD_HOMEPAGE_STREET_SNAP_PIC = 20;
	public static final int CMD_HOMEPAGE_BLUR_STREET_SNAP_PIC = 21;
	
	public static final int CMD_HOMEPAGE_MIPUSH_REACHED = 10000;
	public static final int CMD_HOMEPAGE_MIPUSH_REACH_APKICON_LAUNCH_DELAY = 10001;
	public static final int CMD_MIPUSH_REACH_DELAY = 10002;
	public static final int CMD_MIPUSH_REACH_APKICON_LAUNCH_DELAY = 10003;
}

/*
 * Holds the name of the custom permission for receiving MiPush messages.
 */
package com.peltevel.apps.taurus;

public final class Manifest {
	public static final class permission {
		public static final String MIPUSH_RECEIVE = "com.peltevel.apps.taurus.permission.MIPUSH_RECEIVE";
	}
}

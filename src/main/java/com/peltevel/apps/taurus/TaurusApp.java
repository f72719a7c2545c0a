/*
 * Hands the application object to TaurusInitializer when the platform creates it.
 */
package com.peltevel.apps.taurus;

import android.app.Application;

public class TaurusApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		TaurusInitializer.initApp(this);
	}

}

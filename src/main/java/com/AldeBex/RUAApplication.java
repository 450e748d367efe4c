/*
 * Application subclass that adds nothing beyond the default startup.
 */
package com.AldeBex;

import android.app.Application;

/**
 * Our application instance
 */
public class RUAApplication extends Application {

	
	@Override
	public void onCreate() {

		super.onCreate();
	}
}

package com.draritro.quickreminders;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds the application context and the default shared preferences that the editor, the
 * notifications and the schedules read without a context of their own.
 */
public class myApplication extends Application {

	public static Context appContext;
	public static SharedPreferences preferences;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	}
}

package com.draritro.quickreminders.ads;

import android.util.Log;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad and only logs which
 * of the menu's three ad slots was asked for.
 */
public class AdService {

	public static void show(int slot) {
		Log.i("AdService", "ad " + slot + " requested; no ad service in this build");
	}
}

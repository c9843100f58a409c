package com.draritro.quickreminders;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Lets a user set the preferences that the editor and its notifications read.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}

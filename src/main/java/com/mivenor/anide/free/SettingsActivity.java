/*
 * Builds its screen from R.xml.preferences, and the platform preference framework stores each
 * change in the default shared preferences.
 */
package com.mivenor.anide.free;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * One switch, "ce_switch", read back by ProgramData.coreEngine.
 */
public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}

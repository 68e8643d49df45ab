/*
 * Reads the "ce_switch" boolean from the default shared preferences; when it is unset, false
 * selects the ModPE word sets over CoreEngine.
 */
package com.mivenor.anide.free;

import android.content.Context;
import android.preference.PreferenceManager;

public class ProgramData {
	public static boolean coreEngine(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("ce_switch", false);
	}
}

/*
 * Starts LinphoneService on any broadcast delivered here, but only when the autostart preference
 * is on. The preference defaults to off when it has never been stored.
 */
package com.renlevo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(context.getString(R.string.pref_autostart_key), false)) {
			context.startService(new Intent(Intent.ACTION_MAIN).setClass(context, LinphoneService.class));
		}
	}
}

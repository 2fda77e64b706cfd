/*
 * Saves an account's phone, password, domain and uid in the default preferences, under keys taken
 * from string resources. When the VoIP core already exists, it also gets the credentials.
 */
package com.renlevo.tang.set;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renlevo.LinphoneManager;
import com.renlevo.R;

/**
 * Keeps the logged-in account in the default preferences and registers it with the VoIP core.
 */
public class SipLoginManager {
	private Context context;

	public SipLoginManager(Context context) {
		this.context = context;
	}

	public void genericLogIn(String phone, String pwd, String domain, int uid) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(context.getString(R.string.pref_username_key), phone);
		editor.putString(context.getString(R.string.pref_passwd_key), pwd);
		editor.putString(context.getString(R.string.pref_domain_key), domain);
		editor.putInt(context.getString(R.string.setting_reg_uid), uid);
		// commit writes synchronously before the core is touched. When LinphoneManager is not
		// instanciated, only the preferences change.
		editor.commit();
		if (LinphoneManager.isInstanciated()) {
			LinphoneManager.getLc().addAuthInfo(phone, pwd, domain);
		}
	}
}

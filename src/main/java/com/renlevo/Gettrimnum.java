package com.renlevo;

import android.content.Context;
import android.preference.PreferenceManager;

import com.renlevo.tang.set.HttpUtils;
import com.renlevo.tang.set.MD5;
import com.renlevo.utils.Log2;

/**
 * Asks the server to text a verification code to a phone. "settime" keeps when it was asked, so a code
 * older than 120 s is refused.
 */
public class Gettrimnum {
	private Context context;

	public Gettrimnum(Context context) {
		this.context = context;
	}

	public void yanzhengma(final String phone, final String code) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong("settime", System.currentTimeMillis()).commit();
		new Thread() {
			public void run() {
				String[] keys = { "phone", "code", "sign" };
				String[] values = { phone, code, MD5.toMD5(phone + "SIGN_SALT_PLACEHOLDER") };
				String re = new HttpUtils().getJson("http://mob.provider.example:8899/sms", keys, values, 1);
				Log2.i("Gettrimnum", re);
			}
		}.start();
	}
}

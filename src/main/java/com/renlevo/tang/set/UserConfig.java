package com.renlevo.tang.set;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in account and what the server last said about it, shared by the whole app.
 */
public class UserConfig {
	private static UserConfig instance;

	public String uid = "";
	public String pwd = "";
	public String phone = "";
	/** The app's version name; "" until getv has run. */
	public String v = "";
	/** The app token some signs are made with. */
	public final String TOKEN = "aicall_token";
	public String exp_time = "";
	public String validate = "";
	public String balance = "";
	/** 0 for none, 18 monthly, 19 quarterly, 20 yearly, other values a package card. */
	public int product = 0;
	/** Package lengths in months and their prices; null until parserBaoYue has run. */
	public String[] p_time;
	public String[] price;

	public static synchronized UserConfig getInstance() {
		if (instance == null) {
			instance = new UserConfig();
		}
		return instance;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/** Asks the server on a new thread which package phone has; fills product and exp_time. */
	public void getUserType(final String phone, Context context) {
		new Thread() {
			public void run() {
				String[] keys = { "phone", "sign" };
				String[] values = { phone, MD5.toMD5(phone + "SIGN_SALT_PLACEHOLDER") };
				String re = new HttpUtils().getJson("http://mob.callservice.example:8899/user_type", keys, values, 1);
				if (re == null) {
					return;
				}
				try {
					JSONObject json = new JSONObject(re);
					if (json.getInt("result") == 0) {
						product = json.getInt("product");
						exp_time = json.getString("exp_time");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public String getv(Context context) {
		try {
			v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return v;
	}
}

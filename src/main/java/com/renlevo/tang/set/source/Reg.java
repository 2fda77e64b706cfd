/*
 * Sends registration and login requests as POST forms through HttpUtils. It logs and returns the
 * raw reply text, or null on failure, for the caller to parse.
 */
package com.renlevo.tang.set.source;

import android.content.Context;

import com.renlevo.R;
import com.renlevo.tang.db.Common;
import com.renlevo.tang.set.HttpUtils;
import com.renlevo.tang.set.MD5;
import com.renlevo.tang.set.Misc;
import com.renlevo.utils.Log2;

public class Reg {
	private static final String TAG = "Reg";

	// 注册
	public String HttpReg(Context ctx, String phone, String pwd) {
		HttpUtils http = new HttpUtils();
		// agent_id is read from the raw aicall resource, under the key named by the
		// setting_reg_agent_id string.
		String agent_id = Common.getValueForPro(
				ctx.getResources().openRawResource(R.raw.aicall),
				ctx.getString(R.string.setting_reg_agent_id));
		String[] keys = { "phone", "pwd", "agent_id", "pv", "sign" };
		// The password goes out Base64-encoded. The sign is the MD5 of the phone followed by a
		// fixed suffix, and login builds it the same way.
		String[] values = { phone, Misc.cryptDataByPwd(pwd), agent_id, "android",
				MD5.toMD5(phone + "SIGN_SALT_PLACEHOLDER") };
		String re = http.getJson("http://mob.provider.example:8899/reg", keys, values, 1);
		Log2.i(TAG, re);
		return re;
	}

	// 登录
	public String httpReg2(Context ctx, String phone, String pwd, int type) {
		HttpUtils http = new HttpUtils();
		String[] keys = { "phone", "pwd", "type", "sign" };
		// type is sent as its decimal text. SettingChangeUser passes 1.
		String[] values = { phone, Misc.cryptDataByPwd(pwd), String.valueOf(type),
				MD5.toMD5(phone + "SIGN_SALT_PLACEHOLDER") };
		String re = http.getJson("http://mob.provider.example:8899/login", keys, values, 1);
		Log2.i(TAG, re);
		return re;
	}
}

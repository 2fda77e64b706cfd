/*
 * A settings page for changing the password. The sure button validates locally: all three fields
 * are filled, the new password has at least six characters, the two new entries match, and the old
 * one equals the password held in UserConfig. Only then does HttpTask send the uid, both passwords
 * encrypted by Misc.cryptDataByPwd, and an MD5 sign. On result 0 the new password replaces the one
 * in UserConfig and in the default preferences, and the activity returns to the settings fragment.
 * Any other code only shows a toast, and back also returns to settings.
 */
package com.renlevo.tang.set.source;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlevo.FragmentsAvailable;
import com.renlevo.LinphoneActivity;
import com.renlevo.R;
import com.renlevo.tang.set.HttpUtils;
import com.renlevo.tang.set.MD5;
import com.renlevo.tang.set.Misc;
import com.renlevo.tang.set.UserConfig;
import com.renlevo.utils.Log2;

import org.json.JSONException;
import org.json.JSONObject;

// 修改密码
public class SettingRetakePwd extends Fragment {
	private static final String TAG = "SettingRetakePwd";
	private View view;
	private TextView back, btn_sure;
	private EditText et_oldpwd, et_newpwd, et_confirmpwd;
	private Context context;
	private SharedPreferences.Editor editor;
	private UserConfig config;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.set_retakepwd, null);
		// context, config and editor are set here rather than in onCreate, so they exist only once
		// the view has been created; both click handlers and the task's callbacks rely on them.
		context = getActivity();
		config = UserConfig.getInstance();
		editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		back = (TextView) view.findViewById(R.id.back);
		et_oldpwd = (EditText) view.findViewById(R.id.set_retakepwd_old);
		et_newpwd = (EditText) view.findViewById(R.id.set_retakepwd_new);
		et_confirmpwd = (EditText) view.findViewById(R.id.set_retakepwd_confirm);
		btn_sure = (TextView) view.findViewById(R.id.set_retakepwd_sure);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.SETTINGS, null);
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldpwd = et_oldpwd.getText().toString();
				String newpwd = et_newpwd.getText().toString();
				String confirmpwd = et_confirmpwd.getText().toString();
				// The checks run in this order and only the first failure is reported. For
				// example, an empty old password hides a mismatch between the new ones.
				if (oldpwd.length() == 0) {
					Toast.makeText(context, "请输入旧密码!", Toast.LENGTH_SHORT).show();
				} else if (newpwd.length() == 0) {
					Toast.makeText(context, "请输入新密码!", Toast.LENGTH_SHORT).show();
				} else if (confirmpwd.length() == 0) {
					Toast.makeText(context, "请确认新密码!", Toast.LENGTH_SHORT).show();
				} else if (newpwd.length() < 6) {
					Toast.makeText(context, "密码太弱了，请输入6位长度以上的密码！", Toast.LENGTH_SHORT).show();
				} else if (!newpwd.equals(confirmpwd)) {
					Toast.makeText(context, "两次密码不一致,请重新输入.", Toast.LENGTH_SHORT).show();
				} else if (!oldpwd.equals(config.pwd)) {
					Toast.makeText(context, "旧密码错误!", Toast.LENGTH_SHORT).show();
				} else {
					new HttpTask().execute(oldpwd, newpwd);
				}
			}
		});
		return view;
	}

	private class HttpTask extends AsyncTask<String, String, String> {
		private String newpwd;

		@Override
		protected String doInBackground(String... params) {
			// Only the new password is kept, because the stored copies need it once the answer
			// arrives.
			newpwd = params[1];
			HttpUtils http = new HttpUtils();
			String[] keys = { "uid", "pwd", "new_pwd", "sign" };
			String[] values = { config.uid, Misc.cryptDataByPwd(params[0]),
					Misc.cryptDataByPwd(newpwd), MD5.toMD5(config.uid + "SIGN_SALT_PLACEHOLDER") };
			return http.getJson("http://mob.provider.example:8899/change_pwd", keys, values, 1);
		}

		@Override
		protected void onPostExecute(String result) {
			Log2.i(TAG, result);
			// A null result, bad JSON or a missing result key all leave -104, which falls to the
			// default branch.
			int re = -104;
			if (result != null) {
				try {
					re = new JSONObject(result).optInt("result", -104);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			switch (re) {
			case 0:
				// Memory and preferences are both updated, so the two copies of the password stay
				// equal.
				config.pwd = newpwd;
				editor.putString(context.getString(R.string.pref_passwd_key), newpwd);
				editor.commit();
				Toast.makeText(context, "密码修改成功!", Toast.LENGTH_SHORT).show();
				LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.SETTINGS, null);
				break;
			case -2:
				Toast.makeText(context, "旧密码错误!", Toast.LENGTH_SHORT).show();
				break;
			case -4:
				Toast.makeText(context, "账号不存在!", Toast.LENGTH_SHORT).show();
				break;
			case -6:
				Toast.makeText(context, "抱歉，该程序签名无效!", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(context, "联网失败，数据解析错误!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}

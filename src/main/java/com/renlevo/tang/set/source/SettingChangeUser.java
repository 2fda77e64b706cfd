/*
 * Dialog that logs in with another account. It checks the phone and password fields, then runs
 * Reg's login request on an AsyncTask. On success it rewrites UserConfig and the default
 * preferences, starts a package query and registers the account with the VoIP core. Each failure
 * code gets its own toast and leaves the dialog open.
 */
package com.renlevo.tang.set.source;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renlevo.R;
import com.renlevo.tang.set.SipLoginManager;
import com.renlevo.tang.set.UserConfig;
import com.renlevo.utils.Log2;

import org.json.JSONException;
import org.json.JSONObject;

// 重置登录: 用另一个账号登录
public class SettingChangeUser extends DialogFragment implements View.OnClickListener {
	private static final String TAG = "SettingChangeUser";
	private View view;
	private EditText et_phone, et_pwd;
	private Button btn_sure, btn_cancel;
	private Context context;
	private SharedPreferences.Editor editor;
	private UserConfig config;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context, editor and config are set here, so onPostExecute can use them once the request
		// returns.
		context = getActivity();
		editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		config = UserConfig.getInstance();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.set_changeuser, null);
		et_phone = (EditText) view.findViewById(R.id.set_changeuser_phone);
		et_pwd = (EditText) view.findViewById(R.id.set_changeuser_pwd);
		btn_sure = (Button) view.findViewById(R.id.set_changeuser_sure);
		btn_sure.setOnClickListener(this);
		btn_cancel = (Button) view.findViewById(R.id.set_changeuser_cancel);
		btn_cancel.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_changeuser_sure:
			// The checks run in order: empty phone, then empty password, then a password under 6
			// characters. The phone's format is not checked.
			if (et_phone.getText() == null || et_phone.length() == 0) {
				Toast.makeText(context, "请输入手机号码", Toast.LENGTH_LONG).show();
			} else if (et_pwd.getText() == null || et_pwd.length() == 0) {
				Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
			} else if (et_pwd.length() < 6) {
				Toast.makeText(context, "密码太弱了，请输入6位长度以上的密码！", Toast.LENGTH_SHORT).show();
			} else {
				// The field texts are copied when the request starts, so later edits don't change
				// the request.
				new HttpTask3().execute(et_phone.getText().toString(), et_pwd.getText().toString());
			}
			break;
		case R.id.set_changeuser_cancel:
			dismiss();
			break;
		}
	}

	class HttpTask3 extends AsyncTask<String, String, String> {
		private String phone, pwd;

		/**
		 * Runs on a worker thread. phone and pwd are kept in fields for onPostExecute, which runs
		 * on the main thread.
		 */
		protected String doInBackground(String... str) {
			phone = str[0];
			pwd = str[1];
			return new Reg().httpReg2(context, phone, pwd, 1);
		}

		protected void onPostExecute(String result) {
			Log2.i(TAG, result);

			int re = -104;

			JSONObject json = null;
			if (result != null) {
				try {
					json = new JSONObject(result);
					// Reading result with optString and then parsing it accepts both 0 and "0"
					// from the server. A missing key falls back to "-104".
					re = Integer.parseInt(json.optString(context.getString(R.string.setting_reg_result), "-104"));
				} catch (JSONException e) {
					Log2.i(TAG, "json解析异常");
					e.printStackTrace();
				}
			}

			// In case 0, json is non-null, because re only leaves -104 once the JSON has parsed.
			switch (re) {
			case 0:
				// optInt gives 0 when uid is missing, and that 0 is stored anyway.
				int uid = json.optInt(context.getString(R.string.setting_reg_uid));
				config.setPhone(phone);
				config.pwd = pwd;
				config.uid = uid + "";
				editor.putInt(context.getString(R.string.setting_reg_uid), uid);
				editor.putBoolean(context.getString(R.string.first_launch_suceeded_once_key), true);
				editor.commit();
				// getUserType fills product and exp_time later on its own thread. Until it
				// finishes, they may still hold the previous account's values.
				config.getUserType(config.phone, context);
				// The domain is passed empty. genericLogIn writes the phone, password and uid to
				// the preferences again.
				new SipLoginManager(context).genericLogIn(phone, pwd, "", uid);
				Toast.makeText(context, "登录成功!", Toast.LENGTH_LONG).show();
				dismiss();
				break;
			case -1:
				Toast.makeText(context, "登陆失败,请注意密码!", Toast.LENGTH_LONG).show();
				break;
			case -2:
				Toast.makeText(context, "密码错误！", Toast.LENGTH_LONG).show();
				break;
			case -3:
				Toast.makeText(context, "手机号码错误,请重新输入!", Toast.LENGTH_LONG).show();
				break;
			case -6:
				Toast.makeText(context, "抱歉，该程序签名无效！", Toast.LENGTH_LONG).show();
				break;
			case -10:
				Toast.makeText(context, "抱歉，服务器异常！", Toast.LENGTH_LONG).show();
				break;
			case -13:
				Toast.makeText(context, "抱歉，服务器错误！", Toast.LENGTH_LONG).show();
				break;
			// Reached when there is no reply, the JSON is bad, or the reply has no result key.
			case -104:
				Toast.makeText(context, "联网失败，数据解析错误！", Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(context, "未知错误！", Toast.LENGTH_LONG).show();
				Log2.i(TAG, re + "");
				break;
			}
		}
	}
}

/*
 * A dialog that registers and binds a phone account. The sure button first checks the three fields
 * through the Setting_layoutFragment in the fragment container. When a network is available, it
 * then runs HttpTask, which sends the phone and password through Reg.HttpReg off the main thread.
 * onPostExecute turns the server's result code into a toast. On code 0 it also fills the shared
 * UserConfig, saves the uid and a first-launch flag in the default preferences, asks for the user
 * type, logs in through SipLoginManager and closes the dialog. onCreate sets the context, editor
 * and config that both the click handler and the task use.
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
import com.renlevo.Setting_layoutFragment;
import com.renlevo.tang.set.SipLoginManager;
import com.renlevo.tang.set.UserConfig;
import com.renlevo.utils.Log2;

import org.json.JSONException;
import org.json.JSONObject;

// 注册绑定
public class SettingReg extends DialogFragment implements View.OnClickListener {
	private static final String TAG = "SettingReg";
	private View view;
	private EditText et_phone, et_pwd, et_confirmpwd;
	private Button btn_sure, btn_cancel;
	private Context context;
	private SharedPreferences.Editor editor;
	private UserConfig config;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// One editor is kept for the fragment's life; only the success branch writes through it,
		// and it commits right away.
		editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		config = UserConfig.getInstance();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.set_reg, null);
		et_phone = (EditText) view.findViewById(R.id.set_reg_phone);
		et_pwd = (EditText) view.findViewById(R.id.set_reg_pwd);
		et_confirmpwd = (EditText) view.findViewById(R.id.set_reg_confirmpwd);
		btn_sure = (Button) view.findViewById(R.id.set_reg_sure);
		btn_sure.setOnClickListener(this);
		btn_cancel = (Button) view.findViewById(R.id.set_reg_cancel);
		btn_cancel.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_reg_sure:
			// The cast takes whatever fragment sits in fragmentContainer behind this dialog, so
			// its login check can be reused to validate the fields.
			Setting_layoutFragment setting = (Setting_layoutFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
			// The request is sent only when login returns 0 for the three fields.
			if (setting.login(et_phone, et_pwd, et_confirmpwd) == 0) {
				if (!NetWorkUtils.isNetWorkAvailable(context)) {
					Toast.makeText(context, "网络连接失败!", Toast.LENGTH_SHORT).show();
				} else {
					// The phone is trimmed but the password is sent as typed, so spaces in a
					// password are kept.
					new HttpTask().execute(et_phone.getText().toString().trim(),
							et_pwd.getText().toString());
				}
			}
			break;
		case R.id.set_reg_cancel:
			dismiss();
			break;
		}
	}

	class HttpTask extends AsyncTask<String, Void, String> {
		private String phone, pwd;

		@Override
		protected String doInBackground(String... params) {
			// Both values are kept in fields because onPostExecute stores them in UserConfig on
			// success.
			phone = params[0];
			pwd = params[1];
			return new Reg().HttpReg(context, phone, pwd);
		}

		protected void onPostExecute(String result) {
			Log2.i(TAG, result);

			// -104 stands for no usable answer. It stays when result is null or the JSON fails to
			// parse, and it is also the optString default when the result key is absent.
			int re = -104;
			String str;

			JSONObject json = null;
			if (result != null) {
				try {
					json = new JSONObject(result);
					re = Integer.parseInt(json.optString(context.getString(R.string.setting_reg_result), "-104"));
				} catch (JSONException e) {
					Log2.i(TAG, "json解析异常");
					e.printStackTrace();
				}
			}

			switch (re) {
			case -104:
				str = "联网失败，数据解析错误!";
				break;
			case -13:
				str = "抱歉，服务器错误!";
				break;
			case -10:
				str = "抱歉，服务器异常!";
				break;
			case -6:
				str = "抱歉，该程序签名无效!";
				break;
			case -3:
				str = "手机号码错误,请重新输入!";
				break;
			case -2:
				str = "密码错误!";
				break;
			case -1:
				str = "登陆失败,请注意密码!";
				break;
			case 0:
				// json is non-null here, since re can only become 0 after the JSON has parsed. A
				// missing uid field gives 0 through optInt.
				int uid = json.optInt(context.getString(R.string.setting_reg_uid));
				config.setPhone(phone);
				config.pwd = pwd;
				config.uid = uid + "";
				editor.putInt(context.getString(R.string.setting_reg_uid), uid);
				editor.putBoolean(context.getString(R.string.first_launch_suceeded_once_key), true);
				// commit writes synchronously, so the uid and the flag are stored before the user
				// type is fetched and the SIP login starts.
				editor.commit();
				config.getUserType(config.phone, context);
				new SipLoginManager(context).genericLogIn(phone, pwd, "", uid);
				str = "注册绑定成功!";
				dismiss();
				break;
			default:
				str = "未知错误!";
				Log2.i(TAG, re + "");
				break;
			}
			Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Dialog for a forgotten password. It is prefilled with the stored phone and checks that the
 * entered number has 11 characters. An AsyncTask then asks the server to send the password, and
 * the result code is mapped to a toast. Any dismissal also finishes the hosting activity when that
 * activity is ForgetActivity.
 */
package com.renlevo.tang.set.source;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renlevo.R;
import com.renlevo.setup.ForgetActivity;
import com.renlevo.tang.set.HttpUtils;
import com.renlevo.tang.set.MD5;
import com.renlevo.tang.set.UserConfig;
import com.renlevo.utils.Log2;

import org.json.JSONException;
import org.json.JSONObject;

// 忘记密码: 服务器把密码发到手机
public class SettingBackpwd extends DialogFragment implements View.OnClickListener {
	private static final String TAG = "SettingBackpwd";
	private View view;
	private EditText et_phone;
	private Button btn_sure, btn_cancel;
	private Context context;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		view = inflater.inflate(R.layout.set_backpwd, null);
		et_phone = (EditText) view.findViewById(R.id.set_backpwd_phone);
		// Comes from UserConfig, whose phone is an empty string until it is set.
		et_phone.setText(UserConfig.getInstance().phone);
		btn_sure = (Button) view.findViewById(R.id.set_backpwd_sure);
		btn_sure.setOnClickListener(this);
		btn_cancel = (Button) view.findViewById(R.id.set_backpwd_cancel);
		btn_cancel.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_backpwd_sure:
			String phone = et_phone.getText().toString().trim();
			// Only the trimmed length is checked, not whether the characters are digits.
			if (phone.length() != 11) {
				Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
			} else {
				new HttpTask().execute(phone);
			}
			break;
		case R.id.set_backpwd_cancel:
			dismiss();
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs on every dismissal, including the one after a successful send. Inside
		// ForgetActivity, both success and cancel therefore end the activity.
		if (getActivity() instanceof ForgetActivity) {
			getActivity().finish();
		}
	}

	private class HttpTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpUtils http = new HttpUtils();
			String[] keys = { "phone", "sign" };
			// Same sign scheme as registration and login: the MD5 of the phone followed by a fixed
			// suffix.
			String[] values = { params[0], MD5.toMD5(params[0] + "SIGN_SALT_PLACEHOLDER") };
			return http.getJson("http://mob.provider.example:8899/get_pwd", keys, values, 1);
		}

		@Override
		protected void onPostExecute(String result) {
			Log2.i(TAG, result);
			// -104 covers no reply and unparsable JSON. A reply without result also gets -104 from
			// the optInt default, so all of these reach the default toast.
			int re = -104;
			if (result != null) {
				try {
					re = new JSONObject(result).optInt("result", -104);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			switch (re) {
			// Only success closes the dialog. On error codes it stays open for another try.
			case 0:
				Toast.makeText(context, "密码已发送到您的手机", Toast.LENGTH_LONG).show();
				dismiss();
				break;
			case -3:
				Toast.makeText(context, "该号码还未注册!", Toast.LENGTH_SHORT).show();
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

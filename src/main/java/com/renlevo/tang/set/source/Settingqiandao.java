/*
 * A daily sign-in dialog that sends its request as soon as its view is built. With a network,
 * HttpTask sends the uid, the encrypted stored password and an MD5 sign, and onPostExecute writes
 * the outcome into the result text. Without a network it shows a message and sends nothing. The
 * sure button only dismisses the dialog.
 */
package com.renlevo.tang.set.source;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renlevo.R;
import com.renlevo.tang.set.HttpUtils;
import com.renlevo.tang.set.MD5;
import com.renlevo.tang.set.Misc;
import com.renlevo.tang.set.UserConfig;
import com.renlevo.utils.Log2;

import org.json.JSONException;
import org.json.JSONObject;

// 每日签到
public class Settingqiandao extends DialogFragment {
	private static final String TAG = "Settingqiandao";
	private View view;
	private TextView tv_result;
	private Button btn_sure;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.set_qiandao, null);
		tv_result = (TextView) view.findViewById(R.id.set_qiandao_result);
		btn_sure = (Button) view.findViewById(R.id.set_qiandao_sure);
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Settingqiandao.this.dismiss();
			}
		});
		if (!NetWorkUtils.isNetWorkAvailable(getActivity())) {
			tv_result.setText("网络连接失败,请检查你的网络设置!");
		} else {
			new HttpTask().execute();
		}
		return view;
	}

	private class HttpTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpUtils http = new HttpUtils();
			// These values are read from the shared UserConfig on the background thread, so the
			// uid and password used are whatever is set when the task runs.
			UserConfig config = UserConfig.getInstance();
			String[] keys = { "uid", "pwd", "sign" };
			String[] values = { config.uid, Misc.cryptDataByPwd(config.pwd),
					MD5.toMD5(config.uid + "SIGN_SALT_PLACEHOLDER") };
			return http.getJson("http://mob.callservice.example:8899/sign_in", keys, values, 1);
		}

		@Override
		protected void onPostExecute(String result) {
			Log2.i(TAG, result);
			// re stays -104 on a null answer, bad JSON or a missing result key, which gives the
			// default message.
			int re = -104;
			JSONObject json = null;
			if (result != null) {
				try {
					json = new JSONObject(result);
					re = json.optInt("result", -104);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			switch (re) {
			case 0:
				// Only this branch reads json, which is non-null here because re changes only
				// after parsing. The new balance is also cached in UserConfig, and missing fields
				// become empty strings through optString.
				UserConfig.getInstance().balance = json.optString("balance");
				tv_result.setText("签到成功，获得" + json.optString("money") + "元！\n当前余额："
						+ json.optString("balance") + "元");
				break;
			// Code 1 only changes the text; no state is stored.
			case 1:
				tv_result.setText("今天已经签到过了，明天再来吧！");
				break;
			case -2:
				tv_result.setText("密码错误!");
				break;
			case -4:
				tv_result.setText("账号不存在，请先注册绑定!");
				break;
			case -6:
				tv_result.setText("抱歉，该程序签名无效!");
				break;
			default:
				tv_result.setText("联网失败，数据解析错误!");
				break;
			}
		}
	}
}

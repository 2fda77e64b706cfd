/*
 * Lets a signed-in user rebind the account to a new phone number. Requesting a code generates a
 * four-digit key, stores it in default SharedPreferences, hands it with the number to
 * Gettrimnum.yanzhengma and starts a countdown that locks the request button. Confirming compares
 * the typed code with the stored key and the number it was requested for, then NetWorkTask2 posts
 * the change. On success the new number and uid go into prefs and the UserConfig singleton, a
 * background thread logs in to SIP again, and the activity returns to the GEREN screen.
 */
package com.renlevo;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlevo.tang.set.HttpUtils;
import com.renlevo.tang.set.MD5;
import com.renlevo.tang.set.Misc;
import com.renlevo.tang.set.SipLoginManager;
import com.renlevo.tang.set.UserConfig;
import com.renlevo.tang.set.Util;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class BangDing extends Fragment{
	private EditText edit_code,edit_phone;
	private UserConfig config;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	private TextView back,login_code2,login_new2,haoma;
	/**
	 * Last generated verification key; it is also written to prefs under string_backpwd_key, and
	 * the confirm handler reads it back from there rather than from this field.
	 */
	private int key=0;
	/**
	 * Number the last code was requested for; null until a code is requested, so confirming before
	 * that always fails the match.
	 */
	private String codePhone;
	/**
	 * Seconds left in the request-button countdown; reset to 120 once it reaches 0.
	 */
	private int recLen = 120;
	private Handler handler = new Handler();
	private View view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.bangding, null);
		config = UserConfig.getInstance();
		initView(view);
		config = UserConfig.getInstance();
		editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		share=PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		// Snapshot of the account before any change, under the "1" suffix; a successful change
		// later writes the new values under the "2" suffix.
		editor.putString("pwd1", config.pwd);
		editor.putString("uid1", config.uid + "");
		editor.putString("phone1", config.phone);
		editor.commit();
		initListener();
		return view;
	}
	private void initView(View view) {
		back=(TextView)view.findViewById(R.id.back);
		String phone=config.phone;
		haoma=(TextView)view.findViewById(R.id.haoma);
		haoma.setText(phone);
		edit_phone = (EditText) view.findViewById(R.id.edit_phone);
		edit_code = (EditText) view.findViewById(R.id.edit_code);
		login_code2 = (TextView) view.findViewById(R.id.login_code2);
		login_new2=(TextView)view.findViewById(R.id.login_new2);

	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		// Stops pending countdown ticks so the runnable does not touch views after the fragment is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.GEREN, null);
			}
		});
		login_code2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = edit_phone.getText().toString().trim();
				// Only an 11-character number is accepted; any other length shows a toast and
				// requests nothing.
				if(phone.length()==11){
					SecureRandom rand = new SecureRandom();
					// nextInt gives 0..9999; values below 1000 are multiplied by 9999 and reduced
					// mod 10000 to push them toward four digits, e.g. 123 → 1229877 → 9877, 5 →
					// 49995 → 9995. A draw of 0 stays 0, and the confirm handler rejects a stored
					// key of 0.
					key = rand.nextInt(10000);
					if(key < 1000){
						key = key * 9999;
					}
					key = (key & 0x7FFFFFFF) % 10000;
					editor.putInt(getString(R.string.string_backpwd_key), key);
					editor.commit();
					String akey=String.valueOf(key);
					codePhone = phone;
					Gettrimnum getyanzheng=new Gettrimnum(getActivity());
					getyanzheng.yanzhengma(phone, akey);
					// First tick after 100 ms; the runnable then reschedules itself every second.
					handler.postDelayed(runnable, 100);
				}
				else{
					Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_LONG).show();
				}
			}
		});
		login_new2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edit_phone.getText() == null || edit_phone.length() == 0) {
					Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_LONG).show();
				}else if(edit_phone.getText() != null || edit_phone.length() != 0){
					// The code must be non-empty, equal the stored key, the key must be non-zero,
					// and the phone field must still hold the number the code was sent for.
					String key = edit_code.getText().toString().trim();
					int key_pro = share.getInt(getString(R.string.string_backpwd_key), 0);
					if (Util.isNull(key)) {
						Toast.makeText(getActivity(), "验证码不能为空！", Toast.LENGTH_SHORT).show();
						edit_code.setFocusableInTouchMode(true);
						return;
					} else {
						if(key.equals(String.valueOf(key_pro)) && key_pro != 0 && edit_phone.getText().toString().trim().equals(codePhone)){							
						}else {
							Toast.makeText(getActivity(), "验证码错误！", Toast.LENGTH_SHORT).show();
							edit_code.setFocusableInTouchMode(true);
							return;
						}
					}
					// If a "settime" timestamp exists, a code older than 120000 ms (two minutes)
					// is refused; the -1 default skips this check.
					long gettime=share.getLong("settime", -1);
					if(gettime!=-1){
						long nowtime=System.currentTimeMillis();
						long temp=nowtime-gettime;
						if(temp>120000){
							Toast.makeText(getActivity(), "验证码超时，请重新获取",Toast.LENGTH_SHORT).show();
							return;
						}
					}
				// Posts the trimmed new number; the old number and password come from UserConfig
				// inside the task.
				new NetWorkTask2().execute(edit_phone.getText().toString().trim());
				}
			}
		});
	}
	// Countdown shown on the "get code" button, ticking once per second
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if(recLen == 0){
				recLen = 120;
				login_code2.setText("获取验证码");
				login_code2.setClickable(true);
				login_code2.setBackgroundResource(R.drawable.zhuce);
			}else{
				recLen--;
				login_code2.setText("倒计时("+recLen + ")");
				login_code2.setClickable(false);
				login_code2.setBackgroundColor(Color.parseColor("#ABACAC"));
				handler.postDelayed(this, 1000);
			}
		}
	};
	class NetWorkTask2 extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpUtils http = new HttpUtils();
			UserConfig config = UserConfig.getInstance();
			String url = "http://mob.vendor.example:8899/change_account";
			String old_phone=config.phone;
			String[] keys = { "old_phone", "new_phone", "pwd", "sign" };
			// The password is encrypted with Misc.cryptDataByPwd, and the sign is the MD5 of the
			// old phone plus a fixed suffix.
			String[] values = { old_phone, params[0], Misc.cryptDataByPwd(config.pwd), MD5.toMD5(old_phone + "SIGN_SALT_PLACEHOLDER") };
			return http.getJson(url, keys, values, 0);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("", "" + result);
			JSONObject json = null;
			if (result != null) {
				try {
					json = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A null response or one that fails to parse leaves the screen unchanged with no
			// message.
			if (json == null) {
				return;
			}
			// optInt returns 0 when "result" is missing, which takes the success branch; there
			// getString("uid") throws and the catch leaves everything unchanged. Codes not listed
			// below show nothing.
			int re = json.optInt("result");
			switch (re) {
			case -2:
				Toast.makeText(view.getContext(), "密码错误!", Toast.LENGTH_LONG).show();
				break;
			case -3:
				Toast.makeText(view.getContext(), "旧手机号错误!", Toast.LENGTH_LONG).show();
				break;
			case -4:
				Toast.makeText(view.getContext(), "新手机号格式不正确!", Toast.LENGTH_LONG).show();
				break;
			case -5:
				Toast.makeText(view.getContext(), "账户已存在!", Toast.LENGTH_LONG).show();
				break;
			case -6:
				Toast.makeText(view.getContext(), "Sign错误!", Toast.LENGTH_LONG).show();
				break;
			case -9:
				Toast.makeText(view.getContext(), "未知错误!", Toast.LENGTH_LONG).show();
				break;
			case -10:
				Toast.makeText(view.getContext(), "后台程序错误!", Toast.LENGTH_LONG).show();
				break;
			case 0:
				try {
					// Saves the new binding under the "2" keys and updates the singleton before
					// starting the login that reads config.phone.
					final String uid =json.getString("uid");
					editor.putString("pwd2", config.pwd);
					editor.putString("phone2", edit_phone.getText().toString().trim());
					editor.putString("uid2", uid + "");
					editor.commit();
					config.setPhone(edit_phone.getText().toString().trim());
					config.uid = uid;
					// Network work runs off the UI thread; the uid string is parsed to an int for
					// genericLogIn.
					new Thread() {
						public void run() {
							config.getUserType(config.phone, view.getContext());
							new SipLoginManager(view.getContext())
									.genericLogIn(config.phone,
											config.pwd, "", Integer.parseInt(uid));
						}
					}.start();
					LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.GEREN, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}

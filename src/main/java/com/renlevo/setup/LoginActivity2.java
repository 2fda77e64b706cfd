/*
 * Signs an existing user in with a phone number and password, and can also request a four-digit
 * verification code for the typed number. Every click goes through one onClick. The code button
 * makes and stores the code, then starts a 120-second countdown run by a Handler and a Runnable
 * that reposts itself. The login button checks the fields, shows a progress dialog and runs
 * HttpTask3 on a background thread. HttpTask3 turns the server's JSON reply into a result code: on
 * 0 it saves the user and opens LinphoneActivity, and any other code shows a toast.
 */
package com.renlevo.setup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlevo.Gettrimnum;
import com.renlevo.LinphoneActivity;
import com.renlevo.R;
import com.renlevo.tang.db.Common;
import com.renlevo.tang.set.UserConfig;
import com.renlevo.tang.set.source.Reg;
import com.renlevo.utils.Log2;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity2 extends Activity implements OnClickListener {
	private EditText login;
	private TextView edit_pwd;

	private UserConfig config;
	private EditText edit_user;
	private Context context;
	private SharedPreferences.Editor editor;
	private EditText edit_code;
	private TextView login_new;
	private TextView login_old;
	private TextView back,forgetpwd;

	private TextView login_code;

	private String phone;
	private String phone1;
	private String phone2;

	private SharedPreferences share;
	
	private Dialog dialog;

	private static String ACTION_NAME="getpic";

	/**
	 * Last generated code, 0 or 1000..9999 after the reduction in onClick. It is also stored in
	 * preferences under string_backpwd_key.
	 */
	private int key = 0;
	/**
	 * Counted down from 120 to 0 by the Runnable, then reset to 120 for the next request.
	 */
	private int recLen = 120; // 倒计时长度
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_old);
		
		config = UserConfig.getInstance();
		
		editor = PreferenceManager.getDefaultSharedPreferences(this).edit();	
		share= PreferenceManager.getDefaultSharedPreferences(this);
		editor = share.edit();
		
		login = (EditText) findViewById(R.id.edit_phone);
		edit_pwd = (TextView) findViewById(R.id.edit_pwd);
		edit_user = (EditText) findViewById(R.id.edit_user);
		context = this;	
		edit_code=(EditText) findViewById(R.id.edit_code);
		
        login_new=(TextView) findViewById(R.id.login_new);
        login_new.setOnClickListener(this);

        login_old=(TextView) findViewById(R.id.login_old);
        back=(TextView) findViewById(R.id.back);
        login_old.setOnClickListener(this);
        
        forgetpwd=(TextView) findViewById(R.id.login_forgetpwd);
        forgetpwd.setOnClickListener(this);
        
        login_code=(TextView) findViewById(R.id.login_code);
        login_code.setOnClickListener(this);
        
        back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		phone1=share.getString("phone1", "");
		phone2=share.getString("phone2", "");
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// These are separate ifs, but each tests a different view id, so one click runs at most
		// one branch.
		if (id == R.id.login_code) {
			String phone=login.getText().toString().trim();
			// Only the length is checked, so any trimmed 11-character input passes.
			if (phone.length()!=11) {		
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
				return;
				}	
			Random rand = new SecureRandom();
			key=rand.nextInt(10000);
			// A draw x from 1 to 999 becomes x*9999, which reduces mod 10000 to 10000 − x (for
			// example 5 → 49995 → 9995). Draws from 1000 to 9999 are kept as they are, and 0 stays
			// 0. The largest product, 999*9999 = 9989001, is far below int overflow.
			if (key<1000) {
				key=key*9999;
			}
			// 首先进行与运算防止出现负数情况
			key = (key & 0x7fffffff) % 10000;
			
			// commit() writes the code at once. RegisterActivity reads this same key to check the
			// code the user types.
			editor.putInt(getString(R.string.string_backpwd_key), key);
			editor.commit();
			String akey=String.valueOf(key);
			
			Gettrimnum getyanzheng =new Gettrimnum(this);
			getyanzheng.yanzhengma(phone, akey);
			
			// The first tick runs after 100 ms, and each tick reposts itself every second, so the
			// button turns grey almost at once.
			handler.postDelayed(runnable, 100);
		}
		if(id==R.id.login_new){
			// The first failing check shows its toast and stops. The request starts only when the
			// phone and password are non-empty and the password has at least 6 characters.
			if (login.getText() == null || login.length() == 0) {		
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();	

			} else if (edit_pwd.getText() == null || edit_pwd.length() == 0) {		
				Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();	

			} else if(edit_pwd.length()<6) {	
				Toast.makeText(this, "密码太弱了，请输入6位长度以上的密码！", Toast.LENGTH_SHORT).show();		
						return;
			} else {
				    // Kept in a field because onPostExecute needs it later for UserConfig, the
				    // login and the LinphoneActivity extras.
				    phone = login.getText().toString();

					dialog = ProgressDialog.show(this, "", "正在登录,请稍候...");
					dialog.show();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					new HttpTask3().execute(phone);
			}
		}
		
		if(id==R.id.login_old) {
			finish();
		}
		if (id == R.id.login_forgetpwd) {
			startActivity(new Intent().setClass(LoginActivity2.this, ForgetActivity.class).setData(getIntent().getData()));
		}
		
	}

	/**
	 * Each tick with recLen > 0 lowers it, shows the seconds left, keeps the button grey and
	 * unclickable, and reposts itself after 1 s. Starting from 120 that gives 120 ticks showing
	 * 119 down to 0; one more tick at 0 restores the label, the background and clickability, and
	 * resets recLen.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (recLen==0) {
				recLen = 120;
				login_code.setText("获取验证码");	
				login_code.setClickable(true);
				login_code.setBackgroundResource(R.drawable.zhuce);	
			}else {
				recLen--;
				login_code.setText("倒计时("+recLen+")");
				login_code.setClickable(false);
				login_code.setBackgroundColor(Color.parseColor("#ABACAC"));
				handler.postDelayed(this, 1000);
			}	
		}
	};	

	@Override
	protected void onDestroy() {
		// Removes any pending ticks so the Runnable stops touching the views of a destroyed
		// activity.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * The phone arrives as str[0], while the password is read straight from edit_pwd. The trailing
	 * 1 goes to Reg.httpReg2 unchanged.
	 */
	class HttpTask3 extends AsyncTask<String, String, String> {
		private final static String TAG = "HttpTask";

		protected String doInBackground(String... str) {
			Reg reg = new Reg();
			return reg.httpReg2(context,
					str[0], edit_pwd.getText().toString(), 1);
		}

		protected void onPostExecute(String result) {
			Log2.i(TAG, result);

			// re stays at -104 when result is null, when parsing throws JSONException, or when the
			// reply has no result key, through the optString default.
			int re = -104;
			
			JSONObject json = null;
			if (result != null) {
				try {
					json = new JSONObject(result);
					re = Integer.parseInt(json.optString(getString(R.string.setting_reg_result), "-104"));
				} catch (JSONException e) {
					Log2.i(TAG, "json解析异常");
					e.printStackTrace();
				}
			}
			// Dismissed before the switch so that every outcome, success or error, clears the
			// dialog.
			dialog.dismiss();

			switch (re) {
			// re can be 0 only after a successful parse, so json is never null in this branch.
			case 0:
				int uid=json.optInt(getString(R.string.setting_reg_uid));
				config.setPhone(phone);
				config.pwd = edit_pwd.getText().toString();
				config.uid = uid+"";
				editor.putInt(getString(R.string.setting_reg_uid), uid);
				editor.putBoolean(
						getString(R.string.first_launch_suceeded_once_key),
						true);
				editor.commit();					
				config.getUserType(config.phone,context);
				SetupActivity.instance().genericLogIn(phone, edit_pwd.getText().toString(), "",
						Integer.valueOf(config.uid));

				// Agent id is read from the raw resource aicall under the setting_reg_agent_id key
				// and passed on with the phone.
				String agentid = Common.getValueForPro(
						context.getResources()
								.openRawResource(R.raw.aicall), context
								.getString(
										R.string.setting_reg_agent_id));

				Intent intent = new Intent();
				intent.setClass(LoginActivity2.this, LinphoneActivity.class);
				Bundle b = new Bundle();
				b.putString("agentid", agentid);
				b.putString("phone", phone);
				
				intent.putExtras(b);
				startActivity(intent);

				finish();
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
			case -104:
				Toast.makeText(context, "联网失败，数据解析错误！", Toast.LENGTH_LONG).show();
				break;

			// Any code not listed above gets a generic toast and is logged.
			default:
				Toast.makeText(context, "未知错误！", Toast.LENGTH_LONG).show();
				Log2.i(TAG, re + "");
				break;
			}

		}
	}


}

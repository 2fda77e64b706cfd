/*
 * Creates an account from a phone number, a password typed twice and a four-digit verification
 * code, then signs the new user in. The code button makes the code, stores it under
 * string_backpwd_key, records the phone in puser, and runs the same 120-second Handler countdown
 * as LoginActivity2. The register button checks the fields in a fixed order and compares the typed
 * code with the stored one and the phone with puser. Only then does it blank three stored phone
 * keys and run HttpTask on a background thread. HttpTask maps the server's JSON result to one
 * toast message; on 0 it saves the uid, logs in through SetupActivity and opens LinphoneActivity.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlevo.Gettrimnum;
import com.renlevo.LinphoneActivity;
import com.renlevo.R;
import com.renlevo.tang.db.Common;
import com.renlevo.tang.set.UserConfig;
import com.renlevo.tang.set.Util;
import com.renlevo.tang.set.source.NetWorkUtils;
import com.renlevo.tang.set.source.Reg;
import com.renlevo.utils.Log2;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements OnClickListener {
	/**
	 * repwd is bound to the edit_user view and holds the repeated password that is compared with
	 * pwd.
	 */
	private EditText login, pwd, password, confirmPwd, repwd;

	private UserConfig config;
	private EditText edit_user;
	private Context context;
	private SharedPreferences.Editor editor;
	private EditText edit_code;
	private TextView login_new;
	private TextView login_old;
	private TextView back;

	private TextView login_code;
	
	private TextView tv_Agreement;
	private CheckBox cb_deal;

	private String phone2;

	private SharedPreferences share;
	
	private Dialog dialog;

	private static String ACTION_NAME="getpic";

	/**
	 * Phone that the last code was requested for. Registration requires the current trimmed phone
	 * to equal it, so editing the number after requesting a code makes the code fail. It stays
	 * empty until a code is requested.
	 */
	String puser = "";
	/**
	 * Last generated code. Inside the register branch, a local String named key shadows this
	 * field.
	 */
	private int key = 0;
	/**
	 * Counted down from 120 to 0 by the Runnable, then reset to 120.
	 */
	private int recLen = 120; // 倒计时长度
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		config = UserConfig.getInstance();
		
		editor = PreferenceManager.getDefaultSharedPreferences(this).edit();	
		share= PreferenceManager.getDefaultSharedPreferences(this);
		editor = share.edit();
		
		login = (EditText) findViewById(R.id.edit_phone);
		pwd = (EditText) findViewById(R.id.edit_pwd);
		password = (EditText) findViewById(R.id.edit_number);
		confirmPwd = (EditText) findViewById(R.id.edit_pass);
		repwd = (EditText) findViewById(R.id.edit_user);
		edit_code=(EditText) findViewById(R.id.edit_code);
		context = this;	
		
        login_new=(TextView) findViewById(R.id.login_new);
        back=(TextView) findViewById(R.id.back);
        login_new.setOnClickListener(this);

        login_old=(TextView) findViewById(R.id.login_old);
        login_old.setOnClickListener(this);
        
        login_code=(TextView) findViewById(R.id.login_code);
        login_code.setOnClickListener(this);
        
		cb_deal = (CheckBox) findViewById(R.id.cb_deal);
		tv_Agreement = (TextView) findViewById(R.id.tv_Agreement);
		tv_Agreement.setOnClickListener(this);
        
        back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		phone2=share.getString("phone2", "");
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.login_code) {
			String phone=login.getText().toString().trim();
			if (phone.length()!=11) {		
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
				return;
				}	
			Random rand = new SecureRandom();
			key=rand.nextInt(10000);
			// A draw x from 1 to 999 becomes 10000 − x after the mod below (for example 42 →
			// 419958 → 9958). Draws from 1000 to 9999 are kept as they are, and 0 stays 0, so a
			// stored code is 0 or 1000..9999.
			if (key<1000) {
				key=key*9999;
			}
			// 首先进行与运算防止出现负数情况
			key = (key & 0x7fffffff) % 10000;
			
			// commit() writes the code at once. The register check reads it back from preferences,
			// not from the key field.
			editor.putInt(getString(R.string.string_backpwd_key), key);
			editor.commit();
			String akey=String.valueOf(key);
			puser = phone;
			
			Gettrimnum getyanzheng =new Gettrimnum(this);
			getyanzheng.yanzhengma(phone, akey);
			
			// The first countdown tick runs after 100 ms and then repeats every second.
			handler.postDelayed(runnable, 100);
		}
		if(id==R.id.login_new){
			// Checks run in order: phone, password, repeated password, equality, length of at
			// least 6, agreement checkbox, code present, code match, code age, network. The first
			// failure shows its toast and stops.
			if (login.getText() == null || login.length() == 0) {		
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();	

			} else if (pwd.getText() == null || pwd.length() == 0) {		
				Toast.makeText(this, "输入密码为空,请重新输入.", Toast.LENGTH_SHORT).show();		

			} else if (repwd.getText() == null || repwd.length() == 0) {		
				Toast.makeText(this, "再次输入密码为空,请重新输入.", Toast.LENGTH_SHORT).show();

			} else {
				String string = pwd.getText().toString();
				String string2 = repwd.getText().toString();
				if (!string.equals(string2)) {				
						Toast.makeText(this, "两次密码不一致,请重新输入.", Toast.LENGTH_SHORT).show();
						return;
				} else {
					int leng = pwd.length();
					int length2=repwd.length();
					if (leng<6||length2<6) {	
						Toast.makeText(this, "密码太弱了，请输入6位长度以上的密码！", Toast.LENGTH_SHORT).show();		
						return;
					}
					if(!cb_deal.isChecked()){
	           			   Toast.makeText(this,"请勾选《云联电话用户许可协议》", Toast.LENGTH_LONG).show();
	           			   return;
	           		}
					String	key=edit_code.getText().toString().trim();
					// Default 0 means no code has been stored.
					int  key_pro=share.getInt(getString(R.string.string_backpwd_key), 0);
					if (Util.isNull(key)) {
						Toast.makeText(this, "验证码不能为空！",Toast.LENGTH_SHORT).show();
						edit_code.setFocusableInTouchMode(true);			
						return;
					}					
					// Fails if the text differs from the stored number written as a decimal
					// string, or if no code is stored (key_pro 0, which rejects even a typed "0"),
					// or if the phone changed since the code was requested.
					if (!key.equals(String.valueOf(key_pro))||key_pro==0||!login.getText().toString().trim().equals(puser)) {
						Toast.makeText(this,"验证码错误！",Toast.LENGTH_SHORT).show();
						edit_code.setFocusableInTouchMode(true);			
						return;
					}
					// A value of -1 means no settime is stored, and the age check is skipped.
					// Otherwise a code older than 120000 ms (two minutes, the same as the
					// countdown) is rejected.
					long gettime= share.getLong("settime", -1);
					if (gettime!=-1) {
						long nowtime=System.currentTimeMillis();
						if (nowtime-gettime>120000) {
							Toast.makeText(context, "验证码超时，请重新获取", Toast.LENGTH_SHORT).show();		
							return;
						}
						
					}

					
						if (!NetWorkUtils.isNetWorkAvailable(this)) {
							Toast.makeText(this, "网络连接失败!", Toast.LENGTH_SHORT).show();
						} else {
							dialog = ProgressDialog.show(this, "", "正在登录,请稍候...");
							dialog.show();
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							String phone = login.getText().toString().trim();
							
							// ph, phone1 and phone2 are blanked before registering. The chained
							// commit() writes all three puts together.
							editor.putString("ph", "");
							editor.putString("phone1", "");								 
							editor.putString("phone2", "").commit();
							// HttpTask takes no arguments and reads the phone and password from
							// the views itself.
							new HttpTask().execute();
						}
					}
				}
		}
		if (id == R.id.tv_Agreement) {
			startActivity(new Intent().setClass(RegisterActivity.this, Agreement.class).setData(getIntent().getData()));
		}
		if(id==R.id.login_old){
			// Opens the login screen without finishing this one, so that screen's login_old
			// button, which calls finish(), comes back here.
			Intent intent = new Intent(this, LoginActivity2.class);
			startActivity(intent);
		}
		
	}

	/**
	 * Each tick with recLen > 0 lowers it, shows the seconds left, keeps the button grey and
	 * unclickable, and reposts after 1 s. The tick at 0 restores the button and resets recLen to
	 * 120.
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
		// Removes any pending ticks so no tick updates views after the activity is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	class HttpTask extends AsyncTask<String, Void, String> {
		private final static String TAG = "HttpTask";

		@Override
		protected String doInBackground(String... params) {
			Reg reg = new Reg();
			return reg.HttpReg(RegisterActivity.this.context,
					login.getText().toString(), pwd.getText().toString());

		}

		protected void onPostExecute(String result) {
			Log2.i(TAG, result);

			// re stays at -104 for a null result, a JSONException, or a reply with no result key.
			int re = -104;
			// str stays empty on success, so the toast after the switch is skipped in case 0.
			String str = "";
			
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
			// Dismissed before branching so that every outcome clears the dialog.
			dialog.dismiss();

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
			// re can be 0 only after a successful parse, so json is not null here.
			case 0:
				int uid=json.optInt(getString(R.string.setting_reg_uid));
				config.setPhone(login.getText().toString());
				config.pwd = pwd.getText().toString();
				config.uid = uid+"";
				// The uid goes through config.uid's string form and back to an int before it is
				// stored. The succeeded-once flag is committed with it.
				editor.putInt(getString(R.string.setting_reg_uid), Integer.valueOf(config.uid));
				editor.putBoolean(
						getString(R.string.first_launch_suceeded_once_key),
						true);
				editor.commit();					
				config.getUserType(config.phone,context);
				SetupActivity.instance().genericLogIn(login.getText().toString(), pwd.getText().toString(), "",
						Integer.valueOf(config.uid));

				// Agent id comes from the raw resource aicall under the setting_reg_agent_id key
				// and is passed on with the phone.
				String agentid = Common.getValueForPro(
						context.getResources()
								.openRawResource(R.raw.aicall), context
								.getString(
										R.string.setting_reg_agent_id));

				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, LinphoneActivity.class);
				Bundle b = new Bundle();
				b.putString("agentid", agentid);
				b.putString("phone", login.getText().toString());
				
				intent.putExtras(b);
				startActivity(intent);

				// Finishing takes the registration screen off the back stack once LinphoneActivity
				// is started.
				finish();
				break;

			default:
				str = "未知错误!";
				Log2.i(TAG, re + "");
				break;
			}
			// Each failure shows one short toast through the application context.
			if (str != null && !str.equals(""))
				Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT)
						.show();

		}
	}


}

package com.renlevo;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.renlevo.tang.set.HttpUtils;
import com.renlevo.tang.set.MD5;
import com.renlevo.tang.set.Misc;
import com.renlevo.tang.set.SipLoginManager;
import com.renlevo.tang.set.UserConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class QieHuan extends Fragment{
	private View view;
	private TextView back;
	private TextView  yonghu1,yonghu2,sahnchu,login_new;
	private CheckBox bbt1,bbt2;	
	private UserConfig config;
	private SharedPreferences.Editor editor;
	private SharedPreferences share;
	private String uid1, uid2,phone1, phone2,pwd1,pwd2,old_phone;
	int tag = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.qiehuan, null);	
		config = UserConfig.getInstance();
		share= PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.edit();
		initView(view);
        initListener();		
		return view;
	}
	private void initView(View rootView) {
		
		back = (TextView) rootView.findViewById(R.id.back);
		sahnchu=(TextView) rootView.findViewById(R.id.sahnchu);
		 yonghu1=(TextView)rootView.findViewById(R.id.yonghu1);
		yonghu2=(TextView) rootView.findViewById(R.id.yonghu2);		
		login_new=(TextView) rootView.findViewById(R.id.login_new);
		bbt1 = (CheckBox) rootView.findViewById(R.id.bbt1);
		bbt2 = (CheckBox) rootView.findViewById(R.id.bbt2);
		bbt1.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				bbt1.setChecked(true);
				bbt2.setChecked(false);
				
			}
		});
		bbt2.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				bbt1.setChecked(false);
				bbt2.setChecked(true);
				
			}
		});

		
	}
	@Override
	    public void onResume() {
	        super.onResume();
            phone1=share.getString("phone1", "");
     		phone2=share.getString("phone2", "");
     		
     		yonghu1.setText(phone1);
     		yonghu2.setText(phone2);



	    }
	private void initListener() {		
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.GEREN, null);
			}

		
		});
		sahnchu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(bbt1.isChecked()){
						editor.putString("pwd1", "");
						editor.putString("uid1", "");
					    editor.putString("phone1", "");
						editor.commit();
						
						config.setPhone(phone2);
						old_phone=phone1;
						new NetWorkTask2().execute(
									old_phone, phone2);
							
							LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.GEREN, null);
						
						
					}
					
					if(bbt2.isChecked()){
						editor.putString("pwd2", "");
						editor.putString("uid2", "");
					    editor.putString("phone2", "");
						editor.commit();
						
						config.setPhone(phone1);
						old_phone=phone2;
						new NetWorkTask2().execute(
								old_phone, phone1);
						 
							LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.GEREN, null);
						
						
					}
				}

			
			});
		
		login_new.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(bbt1.isChecked()){
										
					config.setPhone(phone1);
					old_phone=phone2;
					new NetWorkTask2().execute(
							old_phone, phone1);
					LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.GEREN, null);
				}	
				if(bbt2.isChecked()){
										
					config.setPhone(phone2);
					old_phone=phone1;
					new NetWorkTask2().execute(
							old_phone, phone2);
						LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.GEREN, null);
					} 
			}				
		});
		
	}

	class NetWorkTask2 extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpUtils http = new HttpUtils();
			UserConfig config = UserConfig.getInstance();
			String url = "http://app.example:8899/change_account";
			String[] keys = { "old_phone", "new_phone", "pwd", "sign" };
			String[] values = { params[0], params[1], Misc.cryptDataByPwd(config.pwd),
					MD5.toMD5(old_phone + "&%&" + config.TOKEN) };

			String re = http.getJson(url, keys, values, 0);
			 Log.i("qo", params[0] + "");
			 Log.i("q", params[1] + "");
			return re;
		}

		protected void onPostExecute(String result) {
			Log.e("", "" + result);
			JSONObject json = null;
			if (result != null) {
				try {
					json = new JSONObject(result);
				} catch (JSONException e1) {

					e1.printStackTrace();
				}
			}
			if (json == null) {
				return;
			}

			// json reply analyze.
			int re = json.optInt("result");
			switch (re) {
			case -9:
				// unknown error.
				 Toast.makeText(view.getContext(),
				 "未知错误!", Toast.LENGTH_LONG)
				 .show();
				break;

			case -10:
				// server error.
				 Toast.makeText(view.getContext(),
				 "后台程序错误!", Toast.LENGTH_LONG)
				 .show();
				break;
			case 0:

				
				try {
					final String uid = json.getString("uid");
					
                    config.uid=uid;
             
					new Thread() {
						public void run() {
					config.getUserType(config.phone, view.getContext());
					
					SipLoginManager sp = new SipLoginManager(view.getContext());
                    sp.genericLogIn(config.phone, config.pwd, "",
							Integer.parseInt(uid));
					}
					}.start();
             
					
					LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.GEREN, null);
								
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			}
		}

	}
}

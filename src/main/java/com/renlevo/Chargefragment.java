/*
 * Form for recharging the account with a prepaid card. The phone field is filled from UserConfig,
 * and the card number and password are checked locally before chargeTask posts them with the
 * user's uid and a signed hash. The server's numeric "result" is mapped to a confirm dialog built
 * by DialogManager. A success clears the card fields.
 */
package com.renlevo;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlevo.tang.set.DialogManager;
import com.renlevo.tang.set.HttpUtils;
import com.renlevo.tang.set.MD5;
import com.renlevo.tang.set.UserConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class Chargefragment extends Fragment{
	
	private EditText  cardid,phone,cardpwd;
	private Button ok,cancel;
	private TextView back;
	private View view;

	private DialogManager dm;
	private Dialog dialog;
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.chongzhi, container, false);
		
		dm = new DialogManager(getActivity());
		
		initAnimation(view);
		initView(view);
		initListener();
		
		return view;
	}
	
	private void initListener() {
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears only the card fields; the phone prefilled from UserConfig is kept.
				cardid.setText("");
				cardpwd.setText("");
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();

			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The trimmed card number must be 10 to 20 characters long, and the password at
				// least 4, before any request is sent.
				if(cardid.getText().toString().trim().length()<10 || cardid.getText().toString().trim().length()>20){
					Toast.makeText(getActivity(), "请输入正确的充值卡号", Toast.LENGTH_SHORT).show();
				}else{
					if(cardpwd.getText().toString().trim().length()<4){
						Toast.makeText(getActivity(), "请输入正确的充值卡密", Toast.LENGTH_SHORT).show();
					}else{
						// The argument is not read; doInBackground takes the card values straight
						// from the EditTexts.
						new chargeTask().execute("");
					}
				}
			}
		});
	}
	private void initView(View view) {
		String p=UserConfig.getInstance().phone;
		phone=(EditText)view.findViewById(R.id.phone);
		phone.setText(p);
		
		cardid=(EditText)view.findViewById(R.id.cardid);
		cardpwd=(EditText)view.findViewById(R.id.cardpwd);
		
		back=(TextView)view.findViewById(R.id.back);
		ok=(Button)view.findViewById(R.id.ok);
		cancel=(Button)view.findViewById(R.id.cancel);
	}
	private void initAnimation(View view) {
		AlphaAnimation appearAnimation = new AlphaAnimation(0.0f,1.0f);
		appearAnimation.setDuration(500);
		AlphaAnimation disappearAnimation = new AlphaAnimation(1.0f, 0.0f);
		disappearAnimation.setDuration(500);	    
	      // Fades the view in over 500 ms, but only when it starts out GONE; otherwise it is left
	      // as it is.
	      if (view.getVisibility() == View.GONE) {
	        view.startAnimation(appearAnimation);
	        view.setVisibility(View.VISIBLE);
	      } 
	}
	
	public class chargeTask extends AsyncTask<String, String, String>{

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// A null response, JSON that fails to parse, or a missing "result" field all become
			// -100, so they show the cannot-connect dialog.
			int doresult;
			if(result!=null){
				try {
					JSONObject tt=new JSONObject(result);
					doresult=tt.optInt("result", -100);
				} catch (JSONException e) {
					e.printStackTrace();
					doresult=-100;
				}
			}else{
				doresult=-100;
			}
			Log.v("TAG", ""+result);
			switch (doresult) {
			case -104:
				dialog=dm.createDialogForConfirm("联网失败，数据解析错误！");
				dialog.show();
				break;
			case -100:
				dialog=dm.createDialogForConfirm("无法连接网络！");
				dialog.show();
				break;
			case -9:
				dialog=dm.createDialogForConfirm("充值卡号或者密码错误！");
				dialog.show();
				break;
			case -7:
				dialog=dm.createDialogForConfirm("充值密码格式错误！");
				dialog.show();
				break;
			case -6:
				dialog=dm.createDialogForConfirm("充值卡号格式错误！");
				dialog.show();
				break;
			case -5:
				dialog=dm.createDialogForConfirm("充值金额错误！");
				dialog.show();
				break;
			case -4:
				dialog=dm.createDialogForConfirm("充值卡已过期！");
				dialog.show();
				break;
			case -3:
				dialog=dm.createDialogForConfirm("充值账号错误！");
				dialog.show();
				break;
			case -2:
				dialog=dm.createDialogForConfirm("充值卡无效或已被使用！");
				dialog.show();
				break;
			// Codes 1 and -2 show the same invalid-or-used-card message.
			case 1:
				dialog=dm.createDialogForConfirm("充值卡无效或已被使用！");
				dialog.show();
				break;
			// Only a 0 result clears the card fields, so failed attempts keep the input for
			// correction.
			case 0:
				dialog=dm.createDialogForConfirm("提交成功正在处理中，请在2分钟以后查询余额！");
				dialog.show();
				cardid.setText("");
				cardpwd.setText("");
				break;
			case 3:
				dialog=dm.createDialogForConfirm("充值失败");
				dialog.show();
				break;
			default:
				dialog=dm.createDialogForConfirm("提交请求失败，请稍后再试！");
				dialog.show();
				break;
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			HttpUtils http=new HttpUtils();
			
			String url="http://pay.vendor.example/recharge/service/easypay.php";
			String[] keys={"uid","src","paytype","goodstype","cardno","cardpwd","pv","V","sign"};
			// Fixed codes for src, paytype and goodstype, the platform name "android" and the app
			// version are sent alongside the card data; the sign is the MD5 of the uid plus a
			// fixed suffix.
			String[] values={UserConfig.getInstance().uid,"20","98","2",cardid.getText().toString().trim(),cardpwd.getText().toString().trim(),"android",UserConfig.getInstance().v,MD5.toMD5(UserConfig.getInstance().uid+"SIGN_SALT_PLACEHOLDER")};
			
			// The last argument of getJson is 1 here, while the phone-change request in BangDing
			// passes 0.
			return http.getJson(url,keys, values,1);
		}
		
	}
}

/*
 * A dialog that shows the account's phone number and either its balance and validity or its
 * package plan and expiry. It first renders whatever UserConfig already holds. If the network is
 * available, an AsyncTask then posts uid, encrypted password and a signature to a balance service.
 * The parser's integer code drives onPostExecute: on 0 it re-reads UserConfig and refreshes the
 * fields, and otherwise it toasts a message for that code. The recharge button switches the main
 * activity to the CHARGE fragment and closes the dialog.
 */
package com.renlevo.tang.set.source;

import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;

import com.renlevo.FragmentsAvailable;
import com.renlevo.LinphoneActivity;
import com.renlevo.R;
import com.renlevo.tang.set.HttpUtils;
import com.renlevo.tang.set.JsonParser;
import com.renlevo.tang.set.MD5;
import com.renlevo.tang.set.Misc;
import com.renlevo.tang.set.UserConfig;
import com.renlevo.tang.set.Util;
import com.renlevo.utils.Log2;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class SettingNumQuery extends DialogFragment {

	private View view;
	private Button btn_Cancel, btn;
	private SharedPreferences share;
	private TextView tv_phone, tv_validate, tv_balance, tv_product,
			tv_exp_time, tv_month_time;
	private String phone;
	private Context context;
	private BigDecimal balance;// 帐户余额
	private Map<Integer, String> map;

	@SuppressLint("UseSparseArrays")
	public void onCreate(Bundle savedInstanceState) {
		// Maps product codes to display labels; 1, 12 and 13 share one label, while 18, 19 and 20
		// each have their own.
		map = new HashMap<Integer, String>();
		map.put(1, "套餐卡");
		map.put(12, "套餐卡");
		map.put(13, "套餐卡");
		map.put(18, "包月");
		map.put(19, "包季");
		map.put(20, "包年");
		// The host activity is kept for the network check and the toasts shown from the task.
		context = this.getActivity();
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.zc_dialog_settingcontent2_content1,
				null);
		tv_phone = (TextView) view.findViewById(R.id.querybalance_tv_phone);
		tv_validate = (TextView) view
				.findViewById(R.id.querybalance_tv_validity);
		tv_balance = (TextView) view.findViewById(R.id.querybalance_tv_balance);
		tv_product = (TextView) view.findViewById(R.id.querybalance_tv_product);
		tv_exp_time = (TextView) view
				.findViewById(R.id.querybalance_tv_exp_time);
		btn = (Button) view.findViewById(R.id.querybalance_btn_callBack);
		btn_Cancel = (Button) view.findViewById(R.id.btn_cancel);
		share = PreferenceManager.getDefaultSharedPreferences(getActivity());
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.CHARGE, null);
				SettingNumQuery.this.dismiss();
			}
		});
		btn_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingNumQuery.this.dismiss();
			}
		});
		UserConfig user = UserConfig.getInstance();
		if (!Util.isNull(user.phone)) {
			tv_phone.setText("手机号码：" + user.phone);
		}
		// A non-zero product marks a plan account, which shows product and expiry instead of
		// validity and balance. Codes 18, 19 and 20 get distinct labels, and any other non-zero
		// code uses the default label.
		if (user.product != 0) {
			tv_product.setVisibility(View.VISIBLE);
			tv_exp_time.setVisibility(View.VISIBLE);
			tv_validate.setVisibility(View.GONE);
			tv_balance.setVisibility(View.GONE);
			if (user.product == 18) {
				tv_product.setText("套餐类型 : 包月");
			}else if(user.product == 19){
				tv_product.setText("套餐类型 : 包季");
			}else if(user.product == 20){
				tv_product.setText("套餐类型 : 包年");
			}else{
				tv_product.setText("套餐类型 : 套餐卡");
			}
			tv_exp_time.setText("有效期至 : " + user.exp_time);
		}
		// With no network, the fields keep the values already read from UserConfig.
		if (!NetWorkUtils.isNetWorkAvailable(context)) {
			Toast.makeText(this.getActivity(), "网络连接失败,请检查你的网络设置!", Toast.LENGTH_SHORT).show();
		} else {
			// The "balance" parameter is not read by doInBackground.
			new HttpTask().execute(new String[] { "balance" });
		}

		return view;
	}

	public void onResume() {

		super.onResume();
	}

	private class HttpTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpUtils http = new HttpUtils();
			UserConfig config = UserConfig.getInstance();
			String uid = config.uid;
			String[] keys = { "uid", "pwd", "sign" };
			String[] values = null;
			// The password goes through Misc.cryptDataByPwd before sending, and the sign is an MD5
			// of the uid joined with a fixed suffix.
			values = new String[] { config.uid,
					Misc.cryptDataByPwd(config.pwd),
					MD5.toMD5(config.uid + "SIGN_SALT_PLACEHOLDER") };
			String re = http.getJson("http://mob.callservice.example:8899/search_balance", keys, values, 1);
			Log2.i("TTT", re);
			// The parser's integer is turned into a string to fit the task's String result type;
			// onPostExecute parses it back.
			return "" + new JsonParser().parserBalance(re);
		}

		@Override
		protected void onPostExecute(String result) {
			// Each known code maps to its own toast; any unlisted code gets the network-failure
			// message.
			int doresult = Integer.parseInt(result);
			switch (doresult) {
			case 0:
				Toast.makeText(context, "更新信息成功!", Toast.LENGTH_SHORT).show();
				UserConfig user = UserConfig.getInstance();
				if (!Util.isNull(user.validate)) {
					tv_validate.setText("有效期至：" + user.validate);
				}
				if (!Util.isNull(user.balance)) {
					// ROUND_DOWN truncates to two decimals, so a stored balance of 12.349 shows as
					// 12.34.
					balance = new BigDecimal(user.balance)
							.setScale(2, BigDecimal.ROUND_DOWN);
					tv_balance.setText("可用余额：" + balance + "元");
				}
				if (user.product != 0) {
					tv_product.setVisibility(View.VISIBLE);
					tv_exp_time.setVisibility(View.VISIBLE);
					tv_validate.setVisibility(View.GONE);
					tv_balance.setVisibility(View.GONE);
					if (user.product == 18) {
						tv_product.setText("套餐类型 : 包月");
					}else if(user.product == 19){
						tv_product.setText("套餐类型 : 包季");
					}else if(user.product == 20){
						tv_product.setText("套餐类型 : 包年");
					}else{
						tv_product.setText("套餐类型 : 套餐卡");
					}
					tv_exp_time.setText("有效期至: " + user.exp_time);
				}
				break;
			case -2:
				Toast.makeText(context, "参数错误,请联系客服人员!", Toast.LENGTH_SHORT).show();
				break;
			case -6:
				Toast.makeText(context, "Sign错误,,请联系客服人员!", Toast.LENGTH_SHORT).show();
				break;
			case -8:
				Toast.makeText(context, "账户已过有效期!", Toast.LENGTH_SHORT).show();
				break;
			case -10:
				Toast.makeText(context, "账户已被冻结,请联系客服人员!", Toast.LENGTH_SHORT).show();
				break;
			case -9:
				Toast.makeText(context, "账户余额不足!", Toast.LENGTH_SHORT).show();
				break;
			case -11:
				Toast.makeText(context, "后台程序错误,请联系客服人员!", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(context, "数据查询失败,请稍候再试!", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(context, "网络连接失败,请稍候再试!", Toast.LENGTH_SHORT).show();
				break;
			}
			// On any non-zero code, the balance and validity texts are replaced with a connecting
			// placeholder, even when those views are hidden for plan accounts.
			if (doresult != 0) {
				if (context != null) {
					tv_balance.setText("可用余额："+ "连接中");
					tv_validate.setText("有效期至："+"连接中");
				}
			}
			super.onPostExecute(result);
		}
	}

}

/*
 * Shows the app's settings screen and routes each tapped row to its action: a dialog fragment, a
 * fragment switch through LinphoneActivity, a dial intent, an update check or logout. onCreate
 * runs before onCreateView, so the preferences, dialog manager and UserConfig are ready before
 * initView registers this fragment as the click listener for every row. On each click, onClick
 * re-reads the bound user id from preferences. Rows that need a bound number refuse while it is 0.
 * The exit path resets that id to 0 and clears the stored credentials, and MSGTask checks for
 * updates off the main thread and offers a download.
 */
package com.renlevo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.renlevo.tang.db.Common;
import com.renlevo.tang.db.MSG;
import com.renlevo.tang.set.DialogManager;
import com.renlevo.tang.set.HttpUtils;
import com.renlevo.tang.set.MD5;
import com.renlevo.tang.set.UserConfig;
import com.renlevo.tang.set.source.SettingBackpwd;
import com.renlevo.tang.set.source.SettingChangeNum;
import com.renlevo.tang.set.source.SettingChangeUser;
import com.renlevo.tang.set.source.SettingHelp;
import com.renlevo.tang.set.source.SettingNumQuery;
import com.renlevo.tang.set.source.SettingOther;
import com.renlevo.tang.set.source.SettingRecomm;
import com.renlevo.tang.set.source.SettingReg;
import com.renlevo.tang.set.source.SettingRetakePwd;
import com.renlevo.tang.set.source.Settingqiandao;
import com.renlevo.utils.ButtonListener;
import com.renlevo.utils.DialogNotification;
import com.renlevo.utils.Log2;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Setting_layoutFragment extends Fragment implements View.OnClickListener {
	private static final String TAG ="Setting_layoutFragment";
	private View v;

	/**
	 * Row views looked up in initView; each one has this fragment as its click listener, and
	 * onClick tells them apart by view id.
	 */
	private View qiandaolayout;// 签到
	private View reg;// 注册
	private View resetlogin;// 重置登录
	private View resetnum;// 重置号码
	private View chong;// 充值卡查询
	private View nquery;// 号码查询
	private View mquery;// 余额查询
	private View hquery;// 话单查询

	private View showset;// 显示号码相关设置
	private View callset;// 呼叫相关设置
	private View backpwd;// 忘记密码
	private View changepwd;// 修改密码

	private View chongzhi;// 手机充值
	private View setchongzhi;// 手机充值
	private View zhifei;// 资费说明
	private View help;// 使用帮助
	private View tuijian;// 推荐软件
	private View exit;// 退出软件
	private View kefu;// 客服热线
	private View zaixian;// 在线升级
	private View guanfang;
	private View about;// 关于
	private TextView up;
	/**
	 * Shows the installed version name, filled in by initView.
	 */
	private TextView upi;
	/**
	 * Shared by several branches of onClick, but each branch creates a new Bundle, so values from
	 * one target never reach another.
	 */
	private Bundle bundle;
	private TextView back;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	private MSG msg;
	private DialogManager dm;
	private UserConfig config;
	/**
	 * Bound user id read from preferences on every click; 0 means no number is bound yet.
	 */
	private int uid;
	/**
	 * Kept in a field so the anonymous button listener can dismiss the same dialog it belongs to.
	 */
	private DialogNotification dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.setting_layout, null);
		initView(v);
		return v;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// share and editor point at the same default preferences, so values committed through
		// editor are what later onClick calls read back as uid.
		share = PreferenceManager.getDefaultSharedPreferences(getActivity());
		msg = MSG.getInstance();
		dm = new DialogManager(getActivity());
		config = UserConfig.getInstance();
		editor = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.edit();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Read before the switch so the gated branches see the current value, for example 0 right
		// after the exit branch has reset it.
		uid = share.getInt(getString(R.string.setting_reg_uid), 0);
		switch (id) {
		case R.id.back:
			LinphoneActivity.instance().changeCurrentFragment(
					FragmentsAvailable.HISTORY, null);
			break;
			
		case R.id.qiandaolayout: //签到
			Settingqiandao qiandao = new Settingqiandao();
			qiandao.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			qiandao.show(getActivity().getSupportFragmentManager(), "qiandao");
			break;
		case R.id.setting_reg:
			SettingReg reg = new SettingReg();
			reg.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			reg.show(getActivity().getSupportFragmentManager(), "reg");
			break;
		case R.id.setting_resetlogin:
			// This and the other uid checks block actions that need a bound number; with uid 0 the
			// user only gets a toast and no dialog opens.
			if (uid == 0) {
				Toast.makeText(getActivity(), "你的号码还未绑定!",
						Toast.LENGTH_LONG).show();
			} else {
				SettingChangeUser user = new SettingChangeUser();
				user.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				user.show(getActivity().getSupportFragmentManager(), "user");
			}
			break;
		case R.id.setting_chong:
			if (uid == 0) {
				Toast.makeText(getActivity(), "你的号码还未绑定!",
						Toast.LENGTH_LONG).show();
			} else {

				LinphoneActivity.instance().changeCurrentFragment(
						FragmentsAvailable.SET_CHONGZHIKA, new Bundle());

			}
			break;
		case R.id.settingchongzhi:

			LinphoneActivity.instance().changeCurrentFragment(
					FragmentsAvailable.CHARGE, null);

			break;
		case R.id.setting_nquery:
			if (uid == 0) {
				Toast.makeText(getActivity(), "你的号码还未绑定!",
						Toast.LENGTH_LONG).show();
			} else {
				SettingNumQuery numquery = new SettingNumQuery();
				numquery.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				numquery.show(getActivity().getSupportFragmentManager(),
						"numquery");
			}
			break;
		case R.id.setting_mquery:
			if (uid == 0) {
				Toast.makeText(getActivity(), "你的号码还未绑定!",
						Toast.LENGTH_LONG).show();
			} else {
				// Balance query and call-record query open the same SET_QUERY fragment; type 1 or
				// 2 in the arguments chooses between them.
				bundle = new Bundle();
				bundle.putInt("type", 1);
				LinphoneActivity.instance().changeCurrentFragment(
						FragmentsAvailable.SET_QUERY, bundle);
			}
			break;
		case R.id.setting_hquery:
			if (uid == 0) {
				Toast.makeText(getActivity(), "你的号码还未绑定!",
						Toast.LENGTH_LONG).show();
			} else {
				bundle = new Bundle();
				bundle.putInt("type", 2);
				LinphoneActivity.instance().changeCurrentFragment(
						FragmentsAvailable.SET_QUERY, bundle);
			}
			break;
		case R.id.setting_shownum:
			SettingOther other = new SettingOther();
			other.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			other.show(getActivity().getSupportFragmentManager(), "other");
			break;
		case R.id.setting_callset:
			SettingOther callset = new SettingOther();
			callset.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			callset.show(getActivity().getSupportFragmentManager(), "callset");
			break;
		case R.id.setting_backpwd:
			// The password branches tell an unbound user with a confirm dialog from DialogManager
			// instead of a toast.
			if (uid == 0) {
				dm.createDialogForConfirm("尚未注册绑定号码!请先注册绑定").show();
			} else {
				SettingBackpwd backPwd = new SettingBackpwd();
				backPwd.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				backPwd.show(getActivity().getSupportFragmentManager(),
						"backPwd");
			}
			break;
		case R.id.setting_changepwd:

			if (uid == 0) {
				dm.createDialogForConfirm("尚未注册绑定号码!请先注册绑定").show();
			} else {
				new SettingRetakePwd();
				LinphoneActivity.instance().changeCurrentFragment(
						FragmentsAvailable.GAIMI, null);
			}
			break;
		case R.id.setting_resetnum:
			if (uid == 0) {
				Toast.makeText(getActivity(), "你的号码还未绑定!",
						Toast.LENGTH_LONG).show();
			} else {
				new SettingChangeNum();
				LinphoneActivity.instance().changeCurrentFragment(
						FragmentsAvailable.GEREN, null);
			}
			break;
		case R.id.setting_zhifei:
			// SET_MES serves three info pages, picked by type: 0 for rates here, 1 for the
			// recharge row, 2 for help.
			bundle = new Bundle();
			bundle.putInt("type", 0);
			LinphoneActivity.instance().changeCurrentFragment(
					FragmentsAvailable.SET_MES, bundle);
			break;
		case R.id.setting_chongzhi:
			bundle = new Bundle();
			bundle.putInt("type", 1);
			LinphoneActivity.instance().changeCurrentFragment(
					FragmentsAvailable.SET_MES, bundle);
			break;
		case R.id.setting_tuijian:
			SettingRecomm recomm = new SettingRecomm();
			recomm.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			recomm.show(getActivity().getSupportFragmentManager(), "recomm");
			break;
		case R.id.setting_help:
			bundle = new Bundle();
			bundle.putInt("type", 2);
			LinphoneActivity.instance().changeCurrentFragment(
					FragmentsAvailable.SET_MES, bundle);
			break;
		case R.id.setting_kefu:

			// The toast appears even when the hotline is empty; the dial intent is sent only for a
			// non-empty number, and ACTION_DIAL only opens the dialer with the number filled in,
			// it does not place the call.
			Toast.makeText(getActivity(), "云联电话客服热线是 :"+LinphoneActivity.kefu, Toast.LENGTH_LONG).show();
			if (!(LinphoneActivity.kefu.equals(""))) {
				Intent intent = new Intent(
						"android.intent.action.DIAL", Uri
								.parse("tel:" + LinphoneActivity.kefu));
				startActivity(intent);
			}

			break;
		case R.id.setting_zaixian:
			// A new task object is needed for each tap, because an AsyncTask instance can be
			// executed only once.
			new MSGTask().execute();
			break;
		case R.id.setting_about:
			SettingHelp about = new SettingHelp();
			// The about dialog gets type 0 as its arguments, set before show so the fragment can
			// read them when it is created.
			bundle = new Bundle();
			bundle.putInt("type", 0);
			about.setArguments(bundle);
			about.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			about.show(getActivity().getSupportFragmentManager(), "about");

			break;
		case R.id.setting_exit:		
         dialog = new DialogNotification(getActivity(), "温馨提示", "确定退出软件？");
			dialog.setButtonListener(new ButtonListener() {
				@Override
				public void onClickConfirm() {
					// Logout clears the in-memory credentials, then resets the stored uid to 0 and
					// the extra-accounts count to -1. commit writes these values synchronously, so
					// they are saved before the activity exits.
					config.setPhone("");
					config.pwd = "";
					config.uid = "";
					editor.putInt(getString(R.string.setting_reg_uid), 0);
					editor.putBoolean(
							getString(R.string.first_launch_suceeded_once_key),
							false);
					editor.putBoolean(
							getString(R.string.first_launch_suceeded_once_key),
							false);
					editor.putInt(getString(R.string.pref_extra_accounts), -1);
					editor.putString("ph", "");
					editor.commit();
					
					// Push delivery is stopped before the activity is told to exit.
					JPushInterface.stopPush(getActivity().getApplicationContext());
					LinphoneActivity.isfirst = true;
					LinphoneActivity.instance().exit();
					dialog.dismiss();
				}

				@Override
				public void onClickCancel() {
					dialog.dismiss();
					
				}
			});
			dialog.show();
			break;
		default:
			break;

		}
	}

	/**
	 * Each id looked up here must exist in setting_layout; otherwise findViewById returns null and
	 * the following setOnClickListener throws.
	 */
	private void initView(View view) {
		qiandaolayout = view.findViewById(R.id.qiandaolayout);
		qiandaolayout.setOnClickListener(this);
		setchongzhi = view.findViewById(R.id.settingchongzhi);
		setchongzhi.setOnClickListener(this);
		back = (TextView) view.findViewById(R.id.back);
		back.setOnClickListener(this);
		reg = view.findViewById(R.id.setting_reg);
		reg.setOnClickListener(this);
		resetlogin = view.findViewById(R.id.setting_resetlogin);
		resetlogin.setOnClickListener(this);
		resetnum = view.findViewById(R.id.setting_resetnum);
		resetnum.setOnClickListener(this);
		chong = view.findViewById(R.id.setting_chong);
		chong.setOnClickListener(this);
		nquery = view.findViewById(R.id.setting_nquery);
		nquery.setOnClickListener(this);
		mquery = view.findViewById(R.id.setting_mquery);
		mquery.setOnClickListener(this);
		hquery = view.findViewById(R.id.setting_hquery);
		hquery.setOnClickListener(this);
		callset = view.findViewById(R.id.setting_callset);
		callset.setOnClickListener(this);
		showset = view.findViewById(R.id.setting_shownum);
		showset.setOnClickListener(this);
		backpwd = view.findViewById(R.id.setting_backpwd);
		backpwd.setOnClickListener(this);
		changepwd = view.findViewById(R.id.setting_changepwd);
		changepwd.setOnClickListener(this);
		zhifei = view.findViewById(R.id.setting_zhifei);
		zhifei.setOnClickListener(this);
		chongzhi = view.findViewById(R.id.setting_chongzhi);
		chongzhi.setOnClickListener(this);
		help = view.findViewById(R.id.setting_help);
		help.setOnClickListener(this);
		tuijian = view.findViewById(R.id.setting_tuijian);
		tuijian.setOnClickListener(this);
		kefu = view.findViewById(R.id.setting_kefu);
		kefu.setOnClickListener(this);
		zaixian = view.findViewById(R.id.setting_zaixian);
		zaixian.setOnClickListener(this);
		guanfang = view.findViewById(R.id.setting_uri);
		guanfang.setOnClickListener(this);
		about = view.findViewById(R.id.setting_about);
		about.setOnClickListener(this);
		exit = view.findViewById(R.id.setting_exit);
		exit.setOnClickListener(this);
		up = (TextView) view.findViewById(R.id.setting_up);

		upi = (TextView) view.findViewById(R.id.setting_upi);
		// Reads this app's own version name; if NameNotFoundException is thrown, it is swallowed
		// and upi keeps its layout text.
		try {
			upi.setText(getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName);
			if (MSG.update_addr != null && !"".equals(MSG.update_addr)) {
				Log2.i("Setting_layoutFragment", "url:" + MSG.update_addr);

			}

		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * Checks the registration fields in order, and only the first failing check shows a toast and
	 * makes its field focusable in touch mode. It returns 0 only when every check passes, and -1
	 * otherwise, including when a number is already bound. The prefix check uses the untrimmed
	 * text: "13800000000" passes, "013800000000" fails on its leading '0', and " 13800000000"
	 * fails on its leading space before the trimmed length is ever checked.
	 */
	public int login(EditText et_phone, EditText et_pwd, EditText et_confirmpwd) {
		int re = -1;
		UserConfig config = UserConfig.getInstance();
		// A number counts as bound only when both the phone and the uid in UserConfig are
		// non-empty.
		if (!config.phone.equals("") && !config.uid.equals("")) {
			Toast.makeText(getActivity(), "手机已绑定，如有必要请更改绑定！", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (et_phone.getText().toString().trim().equals("")) {
				Toast.makeText(getActivity(), "号码为空，请输入正确的手机号码",
						Toast.LENGTH_SHORT).show();
				et_phone.setFocusableInTouchMode(true);
			} else if (et_phone.getText().toString().charAt(0) != '1') {
				Toast.makeText(getActivity(),
						"请输入您正确的手机号码\n注意：手机号码请不要加0", Toast.LENGTH_SHORT).show();
				et_phone.setFocusableInTouchMode(true);
			} else if (et_phone.getText().toString().trim().length() != 11) {
				Toast.makeText(getActivity(), "请输入您正确的手机号码\n号码长度不对！",
						Toast.LENGTH_SHORT).show();
				et_phone.setFocusableInTouchMode(true);
			} else if (et_pwd.getText().toString().trim().equals("")) {
				Toast.makeText(getActivity(), "请输入您的密码!", Toast.LENGTH_SHORT)
						.show();
				et_pwd.setFocusableInTouchMode(true);
			} else if (et_confirmpwd.getText().toString().trim().equals("")) {
				Toast.makeText(getActivity(), "请确认您的密码!", Toast.LENGTH_SHORT)
						.show();
				et_confirmpwd.setFocusableInTouchMode(true);
			} else if (!et_pwd.getText().toString()
					.equals(et_confirmpwd.getText().toString())) {
				Toast.makeText(getActivity(), "两次输入的号码不一致！",
						Toast.LENGTH_SHORT).show();
				et_confirmpwd.setFocusableInTouchMode(true);
			} else {
				re = 0;
			}
		}
		return re;
	}

	/**
	 * Requests the update endpoint in the background; onPostExecute then reads err_code from the
	 * JSON reply on the main thread.
	 */
	private class MSGTask extends AsyncTask<String, String, String> {
		UserConfig config;

		@Override
		protected String doInBackground(String... params) {
			config = UserConfig.getInstance();
			HttpUtils http = new HttpUtils();
			StringBuilder sb = new StringBuilder();
			sb.append("&%&");
			String agent_id = Common
					.getValueForPro(
							getActivity().getResources().openRawResource(
									R.raw.aicall),
							getActivity().getString(
									R.string.setting_reg_agent_id));
			sb.append("aicall");
			sb.append("$#$");
			sb.append(agent_id);
			String out = sb.toString();
			out = MD5.toMD5(out);
			// The server gets the platform as pv=android and the current version, taken from
			// UserConfig.
			String version = config.getv(getActivity());
			Log.e("version", version);
			String[] keys = { "pv", "version" };
			String[] values = { "android", version };
			return http.getJson("http://biz.callservice.example/updateapi.php",
					keys, values, 0);

		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("下载ooooooooo", String.valueOf(result));
			// A null reply means nothing to show; getActivity() is also checked because the
			// fragment may have been detached while the request ran.
			if (result != null && getActivity() != null) {
				JSONObject json = null;
				// -14 is kept when the reply does not parse or has no err_code, and it falls to
				// the default branch, so nothing is shown.
				int re = -14;
				String msg = "";
				try {
					json = new JSONObject(result);
					re = json.optInt("err_code", -14);
					msg = json.getString("err_msg");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Log.e("下载msg", msg);
				// err_code 0 means a newer version exists and data holds its download address; 2
				// means the app is already current.
				switch (re) {
				case 0:
					try {
						final String data = json.getString("data");
						Log.i("url", data + "");
						AlertDialog dialog = new AlertDialog.Builder(getActivity())
								.setTitle("升级下载").setMessage("发现新版本,是否更新!!")
								.setPositiveButton("确定",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Confirming opens the download address with ACTION_VIEW,
										// which leaves the download to whatever app handles that
										// address, such as a browser.
										Intent intent = new Intent();
										intent.setAction("android.intent.action.VIEW");
										Uri content_url = Uri.parse(data);
										intent.setData(content_url);
										getActivity().startActivity(intent);
									}
								}).setNeutralButton("取消", null).create();
						dialog.show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					Toast.makeText(getActivity(), "已是最新版本!!",
							Toast.LENGTH_SHORT).show();
				default:
					break;
				}

			}
			super.onPostExecute(result);
		}
	}
}

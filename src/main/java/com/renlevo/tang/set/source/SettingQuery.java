/*
 * A fragment that loads either the recharge-history page or the call-record page in a WebView,
 * with the phone and uid appended as query parameters. A static reference to the live instance is
 * set in onCreate and cleared in onDestroy, which lets other code reach it through getInstance. A
 * progress dialog is shown on each page start and dismissed on each page finish.
 */
package com.renlevo.tang.set.source;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.renlevo.FragmentsAvailable;
import com.renlevo.LinphoneActivity;
import com.renlevo.R;

@SuppressLint("SetJavaScriptEnabled")
public class SettingQuery extends Fragment {

	private View view;
	private WebView webview;
	private SharedPreferences share;
	private String phone;
	private int uid;
	private String url = null;
	private static SettingQuery settingQuery;
	private TextView title ;
	public ProgressDialog dialog;
	public static final int TYPE_CHONGZHI = 1;
	public static final int TYPE_HUADAN = 2;
	/**
	 * Returns null before any instance is created or after the last one is destroyed.
	 */
	public static SettingQuery getInstance(){
		return settingQuery;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settingQuery = this;
	}

	@Override
	public void onDestroy() {
		// Clears the reference only if it still points here, so destroying an older instance does
		// not wipe a newer one.
		if (settingQuery == this) {
			settingQuery = null;
		}
		super.onDestroy();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no network, this navigates back to settings and returns no view at all.
		if (!NetWorkUtils.isNetWorkAvailable(this.getActivity())) {
			Toast.makeText(getActivity(), "网络连接失败,请检查你的网络!", Toast.LENGTH_LONG).show();
			LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.SETTINGS, null);
			return null;
		}

		view = inflater.inflate(R.layout.zc_webcanvas, container, false);

		webview = (WebView) view.findViewById(R.id.settingcontent2_dialog2_webview);
		title = (TextView) view.findViewById(R.id.zc_webcanvas_title);
		webview.requestFocus();
		WebSettings web = webview.getSettings();
		web.setJavaScriptEnabled(true);
		web.setDefaultTextEncodingName("UTF-8");

		// The dialog is shown before any load begins, and the user can cancel it.
		dialog = ProgressDialog.show(getActivity(), "", "正在加载，请稍候...");
		dialog.setCancelable(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links are swallowed, everything else loads in place
				if (url.indexOf("tel:") < 0) {
					view.loadUrl(url);
				}

				// Returning true tells the WebView the URL was handled, so tel: links do nothing.
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dialog.dismiss();
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				dialog.show();
			}
		});

		share = PreferenceManager.getDefaultSharedPreferences(getActivity());
		phone = share.getString(getString(R.string.pref_username_key), "");
		// A missing uid defaults to 0 and a missing phone to an empty string.
		uid = share.getInt(getString(R.string.setting_reg_uid), 0);
		// Type 0, which is also the value when the argument is absent, goes back to settings and
		// closes the dialog without loading a page.
		int type = getArguments().getInt("type", 0);
		switch (type) {
		case 0:
			LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.SETTINGS, null);
			dialog.dismiss();
			return view;
		case TYPE_CHONGZHI:
			url = getString(R.string.string_chongzhi_url);
			title.setText("账户流水");
			break;
		case TYPE_HUADAN:
			url = getString(R.string.string_huadan_uri);
			title.setText("话单查询");
			break;
		default:
			break;
		}
		
		// The values are appended unencoded; for example, phone "123" and uid 7 give the base URL
		// followed by "?phone=123&uid=7".
		url = url + "?phone=" + phone + "&uid=" + uid;
		webview.loadUrl(url);

		return view;
	}

}

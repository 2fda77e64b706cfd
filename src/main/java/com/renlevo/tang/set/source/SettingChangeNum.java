/*
 * Screen for the account's number. It shows the stored phone and turns its three buttons into
 * screen switches in LinphoneActivity: back to settings, binding a new number, or switching
 * account.
 */
package com.renlevo.tang.set.source;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlevo.FragmentsAvailable;
import com.renlevo.LinphoneActivity;
import com.renlevo.R;
import com.renlevo.tang.set.UserConfig;

// 更改号码: 当前号码, 绑定新号码, 切换账号
public class SettingChangeNum extends Fragment implements View.OnClickListener {
	private View view;
	private TextView back, tv_phone;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.set_changenum, null);
		back = (TextView) view.findViewById(R.id.back);
		back.setOnClickListener(this);
		tv_phone = (TextView) view.findViewById(R.id.set_changenum_phone);
		// The phone is read once when the view is built. A phone set later shows only after the
		// view is created again.
		tv_phone.setText(UserConfig.getInstance().phone);
		view.findViewById(R.id.set_changenum_bangding).setOnClickListener(this);
		view.findViewById(R.id.set_changenum_qiehuan).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Each tap asks LinphoneActivity to replace the current screen with the named one,
			// passing null as the second argument.
			LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.SETTINGS, null);
			break;
		case R.id.set_changenum_bangding:
			LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.BANGDING, null);
			break;
		case R.id.set_changenum_qiehuan:
			LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.QIEHUAN, null);
			break;
		}
	}
}

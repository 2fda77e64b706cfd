/*
 * Dialog for choosing how to top up the account. Only the guanfang row gets a click listener;
 * tapping it switches LinphoneActivity to the CHARGE fragment and closes the dialog.
 */
package com.renlevo;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

//充值方式选择
public class ChargechoseFragment extends DialogFragment implements View.OnClickListener{
	
private RelativeLayout guanfang;
private RelativeLayout zhifubao;
private RelativeLayout wechat_chrage;
private RelativeLayout wangyin;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.add_charge, null);
		guanfang=(RelativeLayout)view.findViewById(R.id.guanfang_chrage);
		guanfang.setOnClickListener(this);
		return view;
	}
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.guanfang_chrage:
			LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.CHARGE, null);
			// Dismissed after switching so the dialog does not stay over the new fragment.
			dismiss();
			break;

		default:
			break;
		}
		
	}

}

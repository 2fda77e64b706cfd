/*
 * A dialog that edits four boolean preferences in the default shared preferences through
 * checkboxes. The checkboxes are loaded when the view is created, and their values are written
 * back only when the confirm button is pressed. Both buttons close the dialog.
 */
package com.renlevo.tang.set.source;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.renlevo.R;

public class SettingOther extends DialogFragment implements View.OnClickListener{
	private View view;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	private CheckBox ck_boot,ck_num,ck_call_type;
	private CheckBox ck_answer_call;
	private Button btn_sure,btn_cancel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// One editor is created here and reused for every confirm.
		share = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = share.edit();
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.zc_dialog_setting_other, null);
		btn_sure = (Button) view.findViewById(R.id.setting_other_sure);
		btn_sure.setOnClickListener(this);
		btn_cancel = (Button) view.findViewById(R.id.setting_other_cancel);
		btn_cancel.setOnClickListener(this);
		ck_boot = (CheckBox) view.findViewById(R.id.setting_other_boot);
		// The second argument of each getBoolean is the state shown when the key has never been
		// saved: autostart off, show number on, call type off, answer call on.
		ck_boot.setChecked(share.getBoolean(getString(R.string.pref_autostart_key), false));
		ck_num = (CheckBox) view.findViewById(R.id.setting_other_num);
		ck_num.setChecked(share.getBoolean(getString(R.string.pref_show_num_key), true));
		ck_call_type = (CheckBox) view.findViewById(R.id.setting_other_calltype);
		ck_call_type.setChecked(share.getBoolean(getString(R.string.pref_show_num_calltype), false));
		ck_answer_call = (CheckBox) view.findViewById(R.id.setting_answer_call);
		ck_answer_call.setChecked(share.getBoolean(getString(R.string.pref_answer_call), true));
		return view;
	}
	@Override
	public void onClick(View v) {
		// Only the confirm button writes; cancel falls through to dismiss, which discards any
		// checkbox changes.
		switch (v.getId()) {
		case R.id.setting_other_sure:
			editor.putBoolean(getString(R.string.pref_autostart_key), ck_boot.isChecked());
			editor.putBoolean(getString(R.string.pref_show_num_key), ck_num.isChecked());
			editor.putBoolean(getString(R.string.pref_show_num_calltype), ck_call_type.isChecked());
			editor.putBoolean(getString(R.string.pref_answer_call), ck_answer_call.isChecked());
			// commit writes synchronously, so the values are stored before the success toast
			// appears.
			editor.commit();
			Toast.makeText(getActivity(), "修改成功!", Toast.LENGTH_SHORT).show();
			break;
		}
		dismiss();
	}
}

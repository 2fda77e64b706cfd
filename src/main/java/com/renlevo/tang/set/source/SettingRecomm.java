/*
 * Dialog that offers to share a recommendation text through the system share chooser.
 */
package com.renlevo.tang.set.source;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlevo.R;

// 推荐软件: 分享给好友
public class SettingRecomm extends DialogFragment implements View.OnClickListener {
	private View view;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.set_recomm, null);
		view.findViewById(R.id.set_recomm_share).setOnClickListener(this);
		view.findViewById(R.id.set_recomm_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_recomm_share:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.set_recomm_text));
			startActivity(Intent.createChooser(intent, "推荐给好友"));
			break;
		}
		// Runs after any tap, so both share and cancel close the dialog. For share, the chooser is
		// started first.
		dismiss();
	}
}

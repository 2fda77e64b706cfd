/*
 * Dialog showing a title and a text. When the type argument is ABOUT or missing, it fills both
 * from the app's label and version name.
 */
package com.renlevo.tang.set.source;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renlevo.R;
import com.renlevo.tang.set.UserConfig;

// 关于
public class SettingHelp extends DialogFragment {
	private static final int ABOUT = 0;
	private View view;
	private TextView tv_title, tv_content;
	private Button btn_sure;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.set_help, null);
		tv_title = (TextView) view.findViewById(R.id.set_help_title);
		tv_content = (TextView) view.findViewById(R.id.set_help_content);
		btn_sure = (Button) view.findViewById(R.id.set_help_sure);
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingHelp.this.dismiss();
			}
		});
		// getArguments must not be null here, or this line throws. Any type other than ABOUT
		// leaves the layout's own texts in place.
		if (getArguments().getInt("type", ABOUT) == ABOUT) {
			String name = getActivity().getApplicationInfo()
					.loadLabel(getActivity().getPackageManager()).toString();
			tv_title.setText("关于" + name);
			// getv also stores the version name in UserConfig.v and gives "" when the package
			// lookup fails.
			tv_content.setText(name + "\n版本号：" + UserConfig.getInstance().getv(getActivity()));
		}
		return view;
	}
}

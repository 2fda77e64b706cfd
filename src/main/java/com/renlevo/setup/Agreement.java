/*
 * Shows a fixed layout whose back button finishes the activity, returning to the screen that
 * opened it.
 */
package com.renlevo.setup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.renlevo.R;

// 用户许可协议 (注册页和实名认证页的协议链接)
public class Agreement extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_agreement);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * First-run screen: on creation it opens RegisterActivity at once, and its register button opens
 * it again. The static instance lets other screens call genericLogIn, which hands the credentials
 * to SipLoginManager and then closes this screen.
 */
package com.renlevo.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.renlevo.R;
import com.renlevo.tang.set.SipLoginManager;

public class SetupActivity extends Activity {
	private static SetupActivity instance;

	public static SetupActivity instance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_main);
		instance = this;

		findViewById(R.id.setup_register).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetupActivity.this, RegisterActivity.class));
			}
		});
		startActivity(new Intent(this, RegisterActivity.class));
	}

	public void genericLogIn(String phone, String pwd, String domain, int uid) {
		new SipLoginManager(this).genericLogIn(phone, pwd, domain, uid);
		finish();
	}
}

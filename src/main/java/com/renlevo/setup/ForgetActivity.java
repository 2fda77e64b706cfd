/*
 * Sets no content view, so only the SettingBackpwd dialog, untitled and tagged backPwd, is seen
 * over the empty activity.
 */
package com.renlevo.setup;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.renlevo.tang.set.source.SettingBackpwd;

// 忘记密码: 显示找回密码对话框, 对话框关闭时结束 (见 SettingBackpwd.onDismiss)
public class ForgetActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingBackpwd backPwd = new SettingBackpwd();
		backPwd.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		backPwd.show(getSupportFragmentManager(), "backPwd");
	}
}

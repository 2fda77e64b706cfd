/*
 * Wraps an AlertDialog built once in the constructor. Its two buttons call the ButtonListener held
 * in the field at the moment of the click, so setButtonListener must be called before either
 * button is pressed.
 */
package com.renlevo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 带“确定”“取消”的提示框
 */
public class DialogNotification {
	private AlertDialog dialog;
	private ButtonListener listener;

	public DialogNotification(Context context, String title, String message) {
		dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// The listener is read at click time, so it can be set or replaced after
						// construction.
						listener.onClickConfirm();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onClickCancel();
					}
				}).create();
	}

	public void setButtonListener(ButtonListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}

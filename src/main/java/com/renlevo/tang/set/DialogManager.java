package com.renlevo.tang.set;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class DialogManager {
	private Context context;

	public DialogManager(Context context) {
		this.context = context;
	}

	/** A message with one 确定 button that closes it. */
	public Dialog createDialogForConfirm(String msg) {
		return new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton("确定", null).create();
	}
}

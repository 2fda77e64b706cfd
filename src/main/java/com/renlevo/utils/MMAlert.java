/*
 * Shows a list dialog at once and returns it; a tap on an item reports that item's index through
 * OnAlertSelectId.
 */
package com.renlevo.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 列表选择框
 */
public class MMAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/**
	 * @param exit 不为 null 时作为最后一项，点了只关闭
	 */
	public static Dialog showAlert(Context context, String title, final String[] items,
			String exit, final OnAlertSelectId alertDo) {
		String[] list = items;
		if (exit != null) {
			// A new array leaves the caller's items unchanged; for example, 2 items plus exit
			// gives 3 rows.
			list = new String[items.length + 1];
			System.arraycopy(items, 0, list, 0, items.length);
			list[items.length] = exit;
		}
		// 点一项后对话框自己关闭
		Dialog dialog = new AlertDialog.Builder(context).setTitle(title)
				.setItems(list, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// The exit row's index equals items.length, so it is not reported. With 2
						// items, taps 0 and 1 call back and tap 2 does not.
						if (which < items.length) {
							alertDo.onClick(which);
						}
					}
				}).create();
		dialog.show();
		return dialog;
	}
}

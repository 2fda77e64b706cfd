/*
 * Callback for the two buttons of a DialogNotification, one method for each button.
 */
package com.renlevo.utils;

public interface ButtonListener {

	void onClickConfirm();

	void onClickCancel();
}

/*
 * Edits the AddressText given through setAddressWidget. Both listeners change its Editable
 * directly, so the field's own text-changed handling runs and the dialer is notified.
 */
package com.renlevo.ui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 删除按钮：点击删除光标前一位，长按清空
 */
public class EraseButton extends ImageView implements AddressAware {
	private AddressText mAddress;

	public EraseButton(Context context) {
		this(context, null);
	}

	public EraseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable text = mAddress.getText();
				int end = mAddress.getSelectionStart();
				// A caret at 0, or no selection (-1), falls back to the end. For "123", a caret at
				// 0 deletes the 3 and a caret at 2 deletes the 2.
				if (end <= 0) {
					end = text.length();
				}
				// This guards an empty field, where end is still 0 after the fallback.
				if (end > 0) {
					text.delete(end - 1, end);
				}
			}
		});
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mAddress.getText().clear();
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
	}

	@Override
	public void setAddressWidget(AddressText address) {
		mAddress = address;
	}
}

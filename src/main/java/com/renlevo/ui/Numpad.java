/*
 * Builds a four-row keypad in code from KEYS. Each button inserts its own text into the
 * AddressText given through setAddressWidget, and does nothing while none is set.
 */
package com.renlevo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 拨号键盘：1-9、*、0、#，按键输入到号码框的光标处
 */
public class Numpad extends LinearLayout implements AddressAware {
	private static final String[][] KEYS = { { "1", "2", "3" }, { "4", "5", "6" },
			{ "7", "8", "9" }, { "*", "0", "#" } };
	private AddressText mAddress;

	public Numpad(Context context) {
		this(context, null);
	}

	public Numpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		for (String[] keys : KEYS) {
			LinearLayout row = new LinearLayout(context);
			// key is final so each listener captures the text of its own button.
			for (final String key : keys) {
				Button button = new Button(context);
				button.setText(key);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 通话中的键盘没有号码框
						if (mAddress != null) {
							int begin = mAddress.getSelectionStart();
							// -1 means no selection, and the key is then appended; for example,
							// "12" becomes "125" after a press of 5.
							if (begin == -1) {
								begin = mAddress.length();
							}
							mAddress.getText().insert(begin, key);
						}
					}
				});
				// A width of 0 with weight 1 gives the three keys of a row equal widths.
				row.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			}
			addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1)); // the rows share the pad's height
		}
	}

	@Override
	public void setAddressWidget(AddressText address) {
		mAddress = address;
	}
}

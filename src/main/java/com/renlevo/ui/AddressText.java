/*
 * An EditText for the dialed number. It also holds a displayed name and a picture URI set by
 * callers. Every text change is forwarded, as the full current text, to the DialerFragment once
 * setDialerFragment has been called.
 */
package com.renlevo.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.EditText;

import com.renlevo.DialerFragment;

/**
 * 拨号号码输入框，每次文字变化都通知拨号界面
 */
public class AddressText extends EditText {
	private DialerFragment dialer;
	private String displayedName;
	private Uri pictureUri;

	public AddressText(Context context) {
		super(context);
	}

	public AddressText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDialerFragment(DialerFragment dialer) {
		this.dialer = dialer;
	}

	public void setDisplayedName(String displayedName) {
		this.displayedName = displayedName;
	}

	public void clearDisplayedName() {
		displayedName = null;
	}

	public void setPictureUri(Uri pictureUri) {
		this.pictureUri = pictureUri;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// EditText 构造时也会调用这里，那时还没有 dialer
		if (dialer != null) {
			// The whole text is passed, not the changed range, so the dialer always sees the
			// complete number.
			dialer.setEditText(text.toString());
		}
	}
}

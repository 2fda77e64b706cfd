/*
 * An image button that starts an outgoing call through LinphoneManager, using the AddressText
 * given through setAddressWidget.
 */
package com.renlevo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.renlevo.LinphoneManager;

/**
 * 拨打按钮
 */
public class CallButton extends ImageView implements View.OnClickListener, AddressAware {
	private AddressText mAddress;

	public CallButton(Context context) {
		// Delegating to the two-argument constructor means both creation paths register the click
		// listener.
		this(context, null);
	}

	public CallButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	@Override
	public void setAddressWidget(AddressText address) {
		mAddress = address;
	}

	@Override
	public void onClick(View v) {
		// The field is passed as it stands at click time, so setAddressWidget must have been
		// called first.
		LinphoneManager.getInstance().newOutgoingCall(mAddress);
	}
}

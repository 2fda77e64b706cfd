/*
 * An ImageView with the two constructors needed to create it from code or from a layout; it adds
 * no behaviour.
 */
package com.renlevo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 通话界面的头像
 */
public class AvatarWithShadow extends ImageView {

	public AvatarWithShadow(Context context) {
		super(context);
	}

	public AvatarWithShadow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

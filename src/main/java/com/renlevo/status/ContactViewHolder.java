package com.renlevo.status;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * All fields are static, so every row shares one set of views and the latest assignment holds for
 * all of them.
 */
public class ContactViewHolder {
	public static TextView separator;
	public static ImageView icon;
	public static TextView name;
	public static TextView num;
	public static ImageView friendStatus;
	public static LinearLayout layout;
	
}

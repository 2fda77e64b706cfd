package com.renlevo.status;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds one row's views; each row keeps its own holder as its tag.
 */
public class ContactViewHolder {
	public TextView separator;
	public ImageView icon;
	public TextView name;
	public TextView num;
	public ImageView friendStatus;
	public LinearLayout layout;
	
}

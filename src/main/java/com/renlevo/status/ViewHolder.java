package com.renlevo.status;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one row's views; each row keeps its own holder as its tag.
 */
public class ViewHolder {
	public TextView name;
	public TextView time;
	public TextView content;
	public TextView unreadchat;
	public ImageView head;
}

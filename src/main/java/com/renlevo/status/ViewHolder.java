package com.renlevo.status;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The fields are static, so one set of views is shared by every item, and the last one assigned is
 * what every user sees.
 */
public class ViewHolder {
	public static TextView name;
	public static TextView time;
	public static TextView content;
	public static TextView unreadchat;
	public static ImageView head;
}

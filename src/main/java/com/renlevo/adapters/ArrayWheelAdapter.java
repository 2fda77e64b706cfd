/*
 * Wraps an array for WheelView using the framework's activated single-line row, so the checked row
 * is drawn highlighted.
 */
package com.renlevo.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * WheelView 的数据：每项一行，显示 toString()
 */
public class ArrayWheelAdapter<T> extends ArrayAdapter<T> {

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, android.R.layout.simple_list_item_activated_1, items);
	}
}

/*
 * Feeds an expandable help list from two parallel string arrays: each group title has exactly one
 * child showing the text at the same index in child, so child needs at least as many entries as
 * group. Group and child rows are inflated fresh on every call.
 */
package com.renlevo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.renlevo.R;

public class MyAdapter  extends BaseExpandableListAdapter {
	private String[] child;
	private String[] group;
	private LayoutInflater mInflater;
	public MyAdapter(String[] child, String[] group, LayoutInflater mInflater) {
		super();
		this.child = child;
		this.group = group;
		this.mInflater = mInflater;
	}
	@Override
	public Object getChild(int arg0, int arg1) {
		// No child object is exposed; the child view reads the child array directly by group
		// index.
		return null;
	}
	@Override
	public long getChildId(int arg0, int arg1) {
		return 0;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.help_center_child,parent, false);
		TextView dateAndTime = (TextView) view.findViewById(R.id.dateAndTime);
		// The child is picked by group index only; childPosition is always 0 because
		// getChildrenCount returns 1.
		dateAndTime.setText(child[groupPosition]);
		return view;
	}
	@Override
	public int getChildrenCount(int arg0) {
		return 1;
	}
	@Override
	public Object getGroup(int groupPosition) {
		return group[groupPosition];
	}
	@Override
	public int getGroupCount() {
		return group.length;
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.history_group, parent, false);
		TextView contact = (TextView) view.findViewById(R.id.sipUri);
		contact.setText(group[groupPosition]);
		return view;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}
	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return false;
	}

}

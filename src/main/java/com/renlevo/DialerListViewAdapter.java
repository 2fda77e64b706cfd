/*
 * Lists the dialer's search matches, one recycled row per CallInfor.
 */
package com.renlevo;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlevo.tang.db.CallInfor;

import java.util.List;

/** The dialer's search results: name and number, the typed digits marked in the number. */
public class DialerListViewAdapter extends BaseAdapter {
	private List<CallInfor> list;
	private String typed;
	private LayoutInflater inflater;

	public DialerListViewAdapter(Context context, List<CallInfor> list, String typed) {
		this.list = list;
		this.typed = typed;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and every field is set again below, so no old text is
		// carried over.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dialer_list_item, parent, false);
		}
		CallInfor infor = list.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(infor.name);
		SpannableString num = new SpannableString(infor.num);
		// Only the first match is coloured: with number "13800" and typed "80", start is 2 and
		// characters 2 to 3 turn green. A number without the typed digits stays plain, and an
		// empty typed string matches at 0 and colours nothing.
		int start = infor.num.indexOf(typed);
		if (start >= 0) {
			num.setSpan(new ForegroundColorSpan(Color.parseColor("#46B918")), start, start + typed.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		((TextView) convertView.findViewById(R.id.contact_cell_num)).setText(num);
		return convertView;
	}
}

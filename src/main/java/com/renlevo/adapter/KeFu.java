/*
 * Lists service phone numbers, one service_phone row per string. Tapping a row shows a toast with
 * the number and, if the number is not empty, opens the dialer prefilled with a tel: URI rather
 * than placing the call.
 */
package com.renlevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlevo.R;

import java.util.List;

public class KeFu extends BaseAdapter {
	private List<String> list;
	private Context context;
	private LayoutInflater inflater;

	public KeFu(Context context ,List<String> list) {
		this.list=list;
		this.context=context;
		inflater= LayoutInflater.from(context);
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
	public View getView( final int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row, so the click listener attached below always matches this
		// row's position.
		convertView= inflater.inflate(R.layout.service_phone, null);
		TextView tv_phone=(TextView) convertView.findViewById(R.id.contact_cell_num);
		final LinearLayout  kefu=(LinearLayout) convertView.findViewById(R.id.kefu);
		tv_phone.setText(list.get(position));
		kefu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context,"示例通讯客服热线是 :"+list.get(position),Toast.LENGTH_LONG).show();
				// An empty string still produces the toast but skips the dialer intent.
				if(!list.get(position).equals("")){
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(position)));
					context.startActivity(intent);
				}

			}
		});
		
		return convertView;
	}

}

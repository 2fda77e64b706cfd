/*
 * Binds call log records to history_cell rows. For each position getView reads one Calllog,
 * reformats its stored time to a month-day label, picks a direction icon and status label from the
 * record type, and wires the detail button to open the history detail fragment with a Bundle
 * describing that call.
 */
package com.renlevo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlevo.FragmentsAvailable;
import com.renlevo.LinphoneActivity;
import com.renlevo.R;
import com.renlevo.tang.db.Calllog;
import com.renlevo.tang.db.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CallHistoryAdapter extends BaseAdapter {
	private List<Calllog> allCallLog;
	private LayoutInflater inflater;
	private Context context;
	private String monthDay;

	static class ViewHolder {
		public static TextView history_tv_name, history_tv_location
				, history_tv_time;
		public static ImageView history_tv_icon,history_tv_detail,history_iv;
	}
	
	public CallHistoryAdapter(Context context) {
		
	}
	public CallHistoryAdapter(Context context ,List<Calllog> allCallLog) {
		this.context=context;
		this.allCallLog=allCallLog;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return allCallLog.size();
	}

	@Override
	public Object getItem(int position) {
		return allCallLog.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so no state from an
		// earlier row carries over.
		convertView = inflater.inflate(R.layout.history_cell, null);
		ViewHolder holder = new ViewHolder();
		holder.history_iv= (ImageView) convertView.findViewById(R.id.history_iv);
		holder.history_tv_name = (TextView) convertView.findViewById(R.id.history_tv_name);
		holder.history_tv_location = (TextView) convertView.findViewById(R.id.history_tv_location);
		holder.history_tv_time = (TextView) convertView.findViewById(R.id.history_tv_time);
		holder.history_tv_icon= (ImageView) convertView.findViewById(R.id.history_tv_icon);
		holder.history_tv_detail= (ImageView) convertView.findViewById(R.id.history_tv_detail);

		final Calllog mCalllog=allCallLog.get(position);
		try {
			// Parses the full stored timestamp, then reformats it so the row shows only month and
			// day: a value in yyyy-MM-dd HH:mm:ss form becomes its MM-dd part.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			startTime = format.parse(mCalllog.getTime());
			SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
			monthDay = monthDayFormat.format(new Date(startTime.getTime()));
		} catch(ParseException e) {
			e.printStackTrace();
		}
		
		String status = "未知";
		if(mCalllog!=null){
			holder.history_tv_name.setText(mCalllog.getName());
			holder.history_tv_time.setText(monthDay+"");
			holder.history_tv_location.setText(mCalllog.getPhone());
			// Type 1 is incoming, 2 outgoing and 3 missed; any other value keeps the default
			// status label and leaves the icon background as inflated.
			switch(mCalllog.getType()) {
			case 1 :
				status = "呼入";
				holder.history_tv_icon.setBackgroundResource(R.drawable.call_status_incoming);
				break;
			case 2 :
				status = "拨出";
				holder.history_tv_icon.setBackgroundResource(R.drawable.call_status_outgoing);
				break;
			case 3 :
				status = "未接";
				holder.history_tv_icon.setBackgroundResource(R.drawable.call_status_missed);
				break;
			}
		}
		// Copied to a final local so the click listener can capture the label chosen above.
		final String callstatus=status;
		holder.history_tv_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail fragment receives no SIP URI; display name and picture keys are added
				// only for named records, while status, Common.getTime applied to getCallTime, the
				// raw stored time and the phone number are always sent.
				Bundle extras = new Bundle();
				extras.putString("SipUri", null);
				if (mCalllog.getName() != null) {
					extras.putString("DisplayName", mCalllog.getName());
					extras.putString("PictureUri", null);
				}
				extras.putString("CallStatus", callstatus);
				extras.putString("CallTime", Common.getTime(mCalllog.getCallTime()));
				extras.putString("CallDate", mCalllog.getTime());
				extras.putString("number",mCalllog.getPhone());
				LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.HISTORY_DETAIL, extras);
			}
		});

		return convertView;
	}
	private Date startTime;
}

/*
 * Binds MessageLog conversations to chatlist_cell rows, reusing recycled rows through a ViewHolder
 * stored as the view's tag. Each row shows the display name, the message time split over two
 * lines, either the title or the content depending on message type, and an unread badge when the
 * conversation's phone appears in MyReceiver.misschat.
 */
package com.renlevo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlevo.R;
import com.renlevo.jpushdemo.MyReceiver;
import com.renlevo.status.ViewHolder;
import com.renlevo.tang.db.MessageLog;

import java.util.List;

public class ChatListAdapter extends BaseAdapter{
	private List<MessageLog> msglist;
	private LayoutInflater mInflater;


	public ChatListAdapter(Context context,List<MessageLog> msglist) {
		this.msglist = msglist;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return msglist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the MessageLog at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chatlist_cell, null);
			holder.name = (TextView) convertView.findViewById(R.id.sipUri);
			holder.content = (TextView) convertView
					.findViewById(R.id.lastMessage);
			holder.time = (TextView) convertView.findViewById(R.id.draft);
			holder.unreadchat=(TextView) convertView.findViewById(R.id.unreadMessages);
			holder.head=(ImageView) convertView.findViewById(R.id.contact_bt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MessageLog msglog=msglist.get(position);
		String phone=msglog.getPhone();
		String showname=msglog.getShowname();
		String msg=msglog.getContent();
		String time=msglog.getTime();

		String msg_type=msglog.getMsg_type(); //消息类型
		String title=msglog.getTitle();   //消息标题
		// Breaks the time at its spaces so the date and clock sit on separate lines, the second
		// indented by two spaces.
		String newtime=time.replace(" ","\n  ");

		// Reset first because a recycled row may still show the badge from another conversation;
		// it becomes visible only on an exact phone match.
		holder.unreadchat.setVisibility(View.GONE);
		if(MyReceiver.misschat.size()>0&&MyReceiver.misschat!=null){
			for(int i=0;i<MyReceiver.misschat.size();i++){
				if(MyReceiver.misschat.get(i).equals(phone)){
					holder.unreadchat.setVisibility(View.VISIBLE);
				}
			}
		}
		// msg_type must be non-null. System messages show their title and the home_bt head, and
		// other messages show their content and the layout's plain head.
		if(msg_type.equals("system")){
			holder.head.setBackgroundResource(R.drawable.home_bt);
			holder.content.setText(title);
		}else{
			// A recycled row may still hold the home_bt background from a system message, so this
			// branch replaces it with a flat colour.
			holder.head.setBackgroundColor(Color.parseColor("#90A4AE"));
			holder.content.setText(msg);
		}

		holder.name.setText(showname);
		holder.time.setText(newtime);
		convertView.setTag(holder);
		return convertView;
	}

}

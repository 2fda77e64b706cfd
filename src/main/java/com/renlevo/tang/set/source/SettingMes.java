/*
 * Shows a help-center list whose title/content pairs are cached in the "test1" shared preferences
 * and refreshed from a web service. onCreateView wires the back button and starts a background
 * fetch. It then fills the expandable list straight away from whatever the cache already holds, so
 * entries from an earlier fetch show first. When the fetch succeeds, the worker thread writes the
 * new pairs and their count into preferences and posts CHANGE to a handler, which rebuilds the
 * adapter from the cache. The "type" argument only picks the header text.
 */
package com.renlevo.tang.set.source;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renlevo.FragmentsAvailable;
import com.renlevo.LinphoneActivity;
import com.renlevo.R;
import com.renlevo.adapter.MyAdapter;
import com.renlevo.tang.set.HttpUtils;
import com.renlevo.tang.set.JsonParser;
import com.renlevo.tang.set.MD5;
import com.renlevo.tang.set.UserConfig;
import com.renlevo.utils.Log2;

import java.util.Map;

public class SettingMes extends Fragment implements ExpandableListView.OnGroupClickListener{
	protected static final String TAG = "SettingMes";
	private View view;
	private TextView back;
	private ExpandableListView help_center;
	private String[] child;
	private String[] group;
	private SharedPreferences.Editor editor;
	private SharedPreferences myShared;
	private LayoutInflater mInflater;	
	private Handler mHandler;
	protected static final int CHANGE = 0;
	private int type;
	private String text = "";
	public static final int ZIFEI = 0;
	public static final int CHONGZHI = 1;
	public static final int HELP = 2;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mInflater = inflater;
		view = inflater.inflate(R.layout.zc_dialog_help_1, container,false);
		
		back = (TextView) view.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.SETTINGS, null);
			}
		});
		TextView tv = (TextView) view.findViewById(R.id.tv_information);
		
		myShared = getActivity().getSharedPreferences("test1", Activity.MODE_PRIVATE);
		editor = myShared.edit();
		// The handler must exist before the fetch starts, because the worker thread posts to
		// mHandler as soon as the request completes.
		initHandler();
		getHelpInformationTask();
		init();
		
		// Expects the fragment arguments to be set; a missing "type" yields -1, which falls to
		// default and leaves the header text empty.
		type = getArguments().getInt("type", -1);
		switch (type) {
		case ZIFEI:
			text = getString(R.string.string_zifei);
			break;
		case CHONGZHI:
			text = getString(R.string.string_chong);
			break;
		case HELP:
			text = getString(R.string.string_help);
			break;
		default:
			break;
		}
		tv.setText(text);
		return view;
	}
	@SuppressLint("HandlerLeak")
	public void initHandler(){
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what == CHANGE)
					setAdapter();
				super.handleMessage(msg);
			}
			
		};
	}
	public void init(){
		help_center = (ExpandableListView) view.findViewById(R.id.help_center);
		help_center.setGroupIndicator(null);
		help_center.setOnGroupClickListener(this);
		setAdapter();
	}
	/**
	 * Reads the count stored under "group_lenth", then the indexed "child"+i and "group"+i keys,
	 * with "00" for any missing entry; for example, a count of 3 reads child0 to child2. A count
	 * of 0 leaves the list's current adapter untouched.
	 */
	public void setAdapter(){
		int group_length;
		group_length = myShared.getInt("group_lenth", 0);
		child = new String[group_length];
		group = new String[group_length];
		if(group_length>0)
		{
			for(int i=0; i<group_length; i++){
				child[i] = myShared.getString("child"+i, "00");
				group[i] = myShared.getString("group"+i, "00");
			}
			MyAdapter adapter = new MyAdapter(child, group, mInflater);
			help_center.setAdapter(adapter);
		}
		
	}
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false lets the list perform its default expand and collapse.
		return false;
	}
	
	/**
	 * The request runs on a new plain thread, so it only writes preferences and posts a message
	 * instead of touching views.
	 */
	public void getHelpInformationTask(){
		Runnable myrunnable = new Runnable() {
			
			@Override
			public void run() {
				HttpUtils http = new HttpUtils();
				UserConfig config = UserConfig.getInstance();
				String[] keys = new String[] { "phone", "code" };
				// Sends the phone number plus an MD5 digest of the phone joined with a fixed
				// suffix, which serves as the request signature.
				String[] values = new String[] {config.phone,MD5.toMD5(config.phone+"SIGN_SALT_PLACEHOLDER")};
				String re = http.getJson("http://biz.callservice.example/expapi.php", keys, values, 1);
				Map<Object, Object> result = new JsonParser()
							.parserHelpCenter(re);
				if (result == null) {
					Log2.i(TAG, "null 空啊");
				} else {
					// An err_code of 0 carries the title and content arrays, and 1 carries an
					// error text in "data"; other codes are only logged.
					int msg = (Integer) result.get("err_code");
					Log2.i(TAG, re);
					
					if (msg == 0) {
						String[] group = (String[])result.get("title");
						String[] child = (String[])result.get("content");
						// Keys left over from an earlier, longer response stay in preferences but
						// are not read, because setAdapter loops only up to the stored count.
						for(int i = 0;i<group.length;i++)
						{
							editor.putString("child"+i, child[i]);
							editor.putString("group"+i, group[i]);
							editor.commit();
						}
						editor.putInt("group_lenth", group.length);
						editor.commit();
						// Rebuilding is handed to the main thread through the handler rather than
						// done here.
						Message message = mHandler.obtainMessage(CHANGE);
						mHandler.sendMessage(message);
					}
					if(msg==1){
						String str = (String) result.get("data");
						Log2.i(TAG, "出错了"+str);
					}

				}

			}
		};

		Thread mytd = new Thread(myrunnable);
		mytd.start();
	}
}

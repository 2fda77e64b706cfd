/*
 * Loads up to 300 call-log rows in the background through an AsyncQueryHandler, newest first. Each
 * row becomes a Calllog with a display name and a region looked up through CallsLogOpen. The
 * context and result list are static, so every instance shares them, and the last query to finish
 * wins. Callers must wait for onQueryComplete before getAllCallLog returns data.
 */
package com.renlevo.tang.db;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallLogsManager {
	private MyAsyncQueryHandler asyncQueryHandler; // 异步查询数据库类对象
	private static Context context;
	private static List<Calllog> list;

	public CallLogsManager(Context context) {
		CallLogsManager.context = context;
		init();
	}
	/**
	 * Returns null until the first query has completed. It also keeps the previous list if a later
	 * query comes back empty.
	 */
	public List<Calllog> getAllCallLog() {
		return list;
	}
	
	public void init() {
		asyncQueryHandler = new MyAsyncQueryHandler(context.getContentResolver());
		Uri contacturi = CallLog.Calls.CONTENT_URI;
		String[] projection = new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION, };

		// The query runs off the main thread. Results arrive on the handler's thread in
		// onQueryComplete, sorted by date, descending.
		asyncQueryHandler.startQuery(0, null, contacturi, projection, null, null, CallLog.Calls.DATE + " DESC");
	}
	private static class MyAsyncQueryHandler extends AsyncQueryHandler {
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			String cachedName=null;
			String num=null;
			int type;
			String thisAddress = "未知地区";
			Date date=null;
			long callTime=0;
			Calllog contact=null;
			
			if (cursor != null && cursor.getCount() > 0) {
				CallsLogOpen open = new CallsLogOpen(context, null, null,0);
				// 最多读取300条
				int maxSum = 300;
				if (cursor.getCount() < 300) {
					maxSum = cursor.getCount();
				}
				// The list is replaced only when the cursor has rows. Callers that kept the old
				// reference keep the old data.
				list=new ArrayList<Calllog>();
				for (int i = 0; i < maxSum; i++) {
					cursor.moveToPosition(i); // 游标移到第i位
					cachedName = cursor.getString(1);// 名字
					
					num = cursor.getString(0);// 号码
					type = cursor.getInt(2);
					date = new Date(Long.parseLong(cursor.getString(3)));
					callTime = cursor.getLong(4);
					thisAddress = "未知地区";
					
						if (num == null||num.equals("")) {
							num = "未知号码";
							thisAddress = "未知地区";
						} else if (num.length() == 11 && num.startsWith("0")) {
							thisAddress = open.queryAttributionFixed(num);
						} else if (num.length() > 10 && num.length() < 15) {
							thisAddress = open.queryAttribution(num);
						}
					
						// A row with no cached name shows its number, or 未知号码 if the number was
						// empty.
						if (cachedName == null||cachedName.equals("")) {
							cachedName=num;
						}
					contact = new Calllog();
					contact.setName(cachedName);
					contact.setPhone(num);
					contact.setDate(date);
					contact.setCallTime(callTime);
					contact.setType(type);
					contact.setLocation(thisAddress);
					list.add(contact);
				}
				cursor.close();
				
			} else if (cursor != null) {
				cursor.close();
			}

			super.onQueryComplete(token, cookie, cursor);
		}
	}
	
}

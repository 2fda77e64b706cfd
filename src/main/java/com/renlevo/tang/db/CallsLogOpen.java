/*
 * Looks up the region of a phone number in a SQLite file at a fixed external-storage path. It
 * holds a single database handle and a single cursor field. find runs a query into that field, and
 * queryAttribution and queryAttributionFixed read the field and then close it. Because the cursor
 * is shared, calls on one instance must not overlap.
 */
package com.renlevo.tang.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CallsLogOpen extends SQLiteOpenHelper {
	private SQLiteDatabase database;
	private Cursor cursor;
	private static final int VERSION = 1;

	public CallsLogOpen(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The path is fixed. The name and version arguments are ignored, and VERSION is always
		// passed.
		super(context, "/mnt/sdcard/data/callphonedb.db" ,factory, VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Opens the file directly rather than using the helper's own db argument, so later queries
		// use this separate handle.
		database = SQLiteDatabase.openOrCreateDatabase("/mnt/sdcard/data/callphonedb.db",null);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
	}
	
	/**
	 * The result lands in the cursor field. If the query throws, cursor is null.
	 */
	public void find(String findsql, String[] str) {
		try {
			
			// The database is opened on first use, so the lookups work even if onCreate never ran.
			if (database == null) {
				database = SQLiteDatabase.openOrCreateDatabase("/mnt/sdcard/data/callphonedb.db",null);

			}
			cursor = database.rawQuery(findsql, str);
		} catch (Exception e) {
			e.printStackTrace();
			cursor = null;
		}
		
	}
	/**
	 * Picks the 7-digit mobile prefix. For example, "013812345678", "8613812345678",
	 * "+8613812345678" and "13812345678" all give "1381234". Any other shape leaves the key empty.
	 */
	public String queryAttribution(String phone) {
		String subPhone = "";
		String findsql = "SELECT * FROM mob_location WHERE _id = ?";
		String []str = null;
		String thisAddress = "";
		
		// 取号段前七位
		if (phone.startsWith("0")&&phone.length()==12) {
			subPhone = phone.substring(1, 8);
		}else if (phone.startsWith("+86")&&phone.length()==14) {
			subPhone = phone.substring(3, 10);
		}else if (phone.startsWith("86")&&phone.length()==13) {
			subPhone = phone.substring(2, 9);
		}else if (phone.length()==11&&phone.startsWith("1")) {
			subPhone = phone.substring(0, 7);
		}
		str = new String[] {subPhone};
		find(findsql, str);
		
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToNext()) {

				// Returns the value of the table's second column for the matching prefix, or 未知地区
				// when no row matches or the query failed.
				thisAddress =cursor.getString(cursor.getColumnIndex(cursor.getColumnName(1)));
				
			}else {
				Log.i("TAG", "数据空了");
			}
			
		}else {
			thisAddress = "未知地区";
			
		}
		if (cursor != null && !cursor.isClosed()) {
			  cursor.close();
		}
		
		return thisAddress;
	}
	
	public String queryAttributionFixed(String phone) {
		
	String 	thisFix = "";
	String subFix = "";
	String fixFindsql = "SELECT * FROM tel_location WHERE _id = ?";
		// Uses characters 1 to 3 as the area key. For example, "01012345678" gives "101". The
		// caller only passes 11-character numbers starting with 0.
		subFix = phone.substring(1, 4);
		 thisFix = "";
		 String[] str = new String[] {subFix};
		find(fixFindsql,str);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToNext()) {
				// Reads the address column. With no row, or a failed query, the result is 未知地区.
				thisFix =cursor.getString(cursor.getColumnIndex("address"));
				
				
			}else {
				Log.i("TAG", "数据空了");
			}
			
		}else {
			thisFix = "未知地区";
			
		}
		if (cursor != null && !cursor.isClosed()) {
			  cursor.close();
		}
		
		return thisFix;
	}
	@Override
	public void close() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
	}
	
}

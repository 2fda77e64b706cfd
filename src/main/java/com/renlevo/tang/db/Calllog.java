package com.renlevo.tang.db;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One row of the phone's call log as CallLogsManager reads it. callTime is the duration in seconds.
 */
public class Calllog {
	private String name;
	private String phone;
	private Date date;
	private long callTime;
	private int type;
	private String location;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public long getCallTime() {
		return callTime;
	}

	public void setCallTime(long callTime) {
		this.callTime = callTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/** The call's date as yyyy-MM-dd HH:mm:ss. */
	@SuppressLint("SimpleDateFormat")
	public String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}

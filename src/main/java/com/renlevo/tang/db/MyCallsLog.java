package com.renlevo.tang.db;

import java.io.Serializable;

/**
 * One call under a ContactBean: the call-log row id, the number, the date and duration as shown,
 * the name and the call type.
 */
public class MyCallsLog implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String number;
	public String date;
	public String duration;
	public String name;
	public int type;

	public MyCallsLog() {
	}

	public MyCallsLog(int id, String number, String date, String duration, String name, int type) {
		this.id = id;
		this.number = number;
		this.date = date;
		this.duration = duration;
		this.name = name;
		this.type = type;
	}
}

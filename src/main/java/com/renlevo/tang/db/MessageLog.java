/*
 * Holds one pushed message's fields, which the constructor sets once and getters read. There are
 * no setters, so a changed message needs a new instance.
 */
package com.renlevo.tang.db;

/**
 * One pushed message as the chat list shows it.
 */
public class MessageLog {
	private String phone;
	private String showname;
	private String content;
	private String time;
	private String msg_type;
	private String title;

	/**
	 * Stores every argument as given, nulls included. msg_type is kept as plain text and is not
	 * checked against any set of kinds.
	 */
	public MessageLog(String phone, String showname, String content, String time, String msg_type, String title) {
		this.phone = phone;
		this.showname = showname;
		this.content = content;
		this.time = time;
		this.msg_type = msg_type;
		this.title = title;
	}

	public String getPhone() {
		return phone;
	}

	public String getShowname() {
		return showname;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public String getTitle() {
		return title;
	}
}

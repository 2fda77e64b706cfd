/*
 * Holds the table and column names of the jmessage chat-message table as public static strings,
 * which callers can reassign.
 */
package com.renlevo.tang.db;

public class ChatMessageContent {
	public static String TABLENAME="jmessage";
	public static String MSG_TYPE="msg_type";
	public static String CONTENT_TYPE="content_type";
	public static String CONTENT="content";
	public static String TIME="time";
	public static String FROM="fromx";
	public static String WAY="way";
	public static String ID="id";
	public static String TITLE="title";
	public static String CORVER="corver";
	public static String URL="url";
	public static String READ="isread";
	
}

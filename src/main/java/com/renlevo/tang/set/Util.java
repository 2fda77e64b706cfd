package com.renlevo.tang.set;

public class Util {

	/** True for null or a text of only spaces. */
	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}
}

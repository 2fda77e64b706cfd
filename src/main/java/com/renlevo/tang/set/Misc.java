package com.renlevo.tang.set;

import android.util.Base64;

import java.nio.charset.Charset;

public class Misc {

	/**
	 * The password as the server takes it: Base64 of its UTF-8 bytes, one line. null gives "".
	 */
	public static String cryptDataByPwd(String pwd) {
		if (pwd == null) {
			return "";
		}
		return Base64.encodeToString(pwd.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}
}

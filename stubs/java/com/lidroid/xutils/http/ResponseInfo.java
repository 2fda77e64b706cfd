/*
 * Stand-in for the xUtils HTTP library's answer: the body it read.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}

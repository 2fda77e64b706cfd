/*
 * Stand-in for the xUtils HTTP library's request class: only its method names.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}

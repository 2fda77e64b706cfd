/*
 * Stand-in for the xUtils HTTP library's request parameters: string and file parameters, sent as a
 * multipart/form-data body (httpmime), or the strings alone in a GET's query string.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
	private final List<NameValuePair> stringParams = new ArrayList<NameValuePair>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addBodyParameter(String name, String value) {
		stringParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public List<NameValuePair> getQueryStringParams() {
		return stringParams;
	}

	// Strings as UTF-8 text parts, files as file parts.
	public HttpEntity getEntity() {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		ContentType text = ContentType.create("text/plain", Consts.UTF_8);
		for (NameValuePair p : stringParams) {
			builder.addTextBody(p.getName(), p.getValue(), text);
		}
		for (Map.Entry<String, File> e : fileParams.entrySet()) {
			builder.addPart(e.getKey(), new FileBody(e.getValue()));
		}
		return builder.build();
	}
}

/*
 * Builds a URL-encoded form from parallel key and value arrays, sends it over HttpURLConnection
 * and reads the reply as UTF-8 text. A GET puts the form in the URL, while a POST writes it as the
 * request body.
 */
package com.renlevo.tang.set;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Form requests to the server. way 0 sends the pairs as a GET query string, 1 as a POST form.
 * Returns the body text on HTTP 200, null on any other answer or a network failure.
 */
public class HttpUtils {

	public String getJson(String url, String[] keys, String[] values, int way) {
		HttpURLConnection conn = null;
		try {
			StringBuilder params = new StringBuilder();
			// keys and values are read in step. For example, keys {"phone","sign"} with values
			// {"138","ab"} give phone=138&sign=ab. A shorter values array throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < keys.length; i++) {
				if (i > 0) {
					params.append('&');
				}
				params.append(URLEncoder.encode(keys[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(values[i], "UTF-8"));
			}
			if (way == 0) {
				conn = (HttpURLConnection) new URL(url + "?" + params).openConnection();
			} else {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			}
			// Connecting and reading may each wait up to 10 seconds. A timeout is an IOException
			// and so ends in null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (way != 0) {
				// The body has to be written before getResponseCode, which is what sends the
				// request.
				OutputStream out = conn.getOutputStream();
				out.write(params.toString().getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops line breaks, so a multi-line body comes back joined into one line.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every exit, including the early null return for a non-200 answer.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

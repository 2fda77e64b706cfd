/*
 * Stand-in for the xUtils HTTP library's client: sends one request on a background thread and
 * hands the answer to the callback on the main thread. A POST carries the parameters as a
 * multipart/form-data body that httpmime builds; a GET carries the string parameters in its query.
 * The request goes through HttpURLConnection, so the JVM's trust store settings apply to https
 * (httpclient's own connection classes clash with the old copies inside Android's jar).
 */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.client.utils.URIBuilder;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<String> callBack) {
		handler.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		new Thread() {
			public void run() {
				try {
					URIBuilder uri = new URIBuilder(url);
					if (method == HttpRequest.HttpMethod.GET) {
						uri.addParameters(params.getQueryStringParams());
					}
					HttpURLConnection conn = (HttpURLConnection) uri.build().toURL().openConnection();
					conn.setRequestMethod(method.name());
					if (method == HttpRequest.HttpMethod.POST) {
						HttpEntity body = params.getEntity();
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", body.getContentType().getValue());
						OutputStream out = conn.getOutputStream();
						body.writeTo(out);
						out.close();
						final long total = body.getContentLength();
						handler.post(new Runnable() {
							public void run() {
								callBack.onLoading(total, total, true);
							}
						});
					}
					final int code = conn.getResponseCode();
					final String status = code + " " + conn.getResponseMessage();
					final String text = read(code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream());
					conn.disconnect();
					handler.post(new Runnable() {
						public void run() {
							if (code / 100 == 2) {
								callBack.onSuccess(new ResponseInfo<String>(text));
							} else {
								callBack.onFailure(new HttpException(status), text);
							}
						}
					});
				} catch (final IOException | URISyntaxException e) {
					handler.post(new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(e), e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	// The body as UTF-8 text; null when the answer has none.
	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}

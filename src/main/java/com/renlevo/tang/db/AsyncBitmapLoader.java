package com.renlevo.tang.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images over HTTP off the main thread, with a memory cache shared by every loader.
 */
public class AsyncBitmapLoader {
	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * A cached image is handed to imageCallBack at once and returned. Otherwise null is returned,
	 * and imageUrl is fetched on a new thread; imageCallBack gets the bitmap (null on failure) on
	 * the main thread.
	 */
	public Bitmap loadBitmap(String uri, Context ctx, final ImageView imageView, final String imageUrl,
			final ImageCallBack imageCallBack) {
		Bitmap bitmap = getCached(imageUrl);
		if (bitmap != null) {
			imageCallBack.imageLoad(imageView, bitmap);
			return bitmap;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				final Bitmap bitmap = download(imageUrl, true);
				handler.post(new Runnable() {
					public void run() {
						imageCallBack.imageLoad(imageView, bitmap);
					}
				});
			}
		}.start();
		return null;
	}

	/** The cached image of imageUrl, or null. */
	public static synchronized Bitmap getCached(String imageUrl) {
		SoftReference<Bitmap> ref = imageCache.get(imageUrl);
		return ref == null ? null : ref.get();
	}

	/** Fetches imageUrl on the calling thread; keep puts it in the cache. null on failure. */
	public static Bitmap download(String imageUrl, boolean keep) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null && keep) {
				synchronized (AsyncBitmapLoader.class) {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				}
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}

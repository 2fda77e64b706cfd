package com.renlevo.tang.set.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.renlevo.tang.db.AsyncBitmapLoader;

/**
 * Loads the account page's "more" icons through AsyncBitmapLoader's fetch and cache.
 */
public class ShowMoreIcon {
	public static ShowMoreIcon instance;

	public ShowMoreIcon(Context context) {
		instance = this;
	}

	/**
	 * fromCache: take the image from the memory cache when it is there. keep: put a fetched image
	 * in the cache. wait: fetch on the calling thread and call back there; otherwise fetch on a new
	 * thread and call back on the main thread. The bitmap is null when the fetch fails.
	 */
	public void downloadImage(final String url, boolean fromCache, final boolean keep, boolean wait,
			final ImageCallback callback) {
		Bitmap bitmap = fromCache ? AsyncBitmapLoader.getCached(url) : null;
		if (bitmap != null) {
			callback.onImageLoaded(bitmap, url);
		} else if (wait) {
			callback.onImageLoaded(AsyncBitmapLoader.download(url, keep), url);
		} else {
			final Handler handler = new Handler(Looper.getMainLooper());
			new Thread() {
				public void run() {
					final Bitmap bitmap = AsyncBitmapLoader.download(url, keep);
					handler.post(new Runnable() {
						public void run() {
							callback.onImageLoaded(bitmap, url);
						}
					});
				}
			}.start();
		}
	}

	public interface ImageCallback {
		public void onImageLoaded(Bitmap bitmap, String imageUrl);
	}
}

/*
 * Shows remote images in ImageViews. DisplayImage answers from the shared LruCache at once;
 * otherwise it records the view's wanted URL in pending, shows the stub and queues a Loader on a
 * three-thread daemon pool. The Loader downloads and decodes, caches any bitmap, and posts back to
 * the main looper, where the result is applied only if pending still maps the view to the same
 * URL. All state is static, so every instance shares the cache, the queue and the pending map.
 */
package com.cyvavo.lazyloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.cyvavo.yotaxi.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads http images into ImageViews off the UI thread, with a memory cache shared by all instances.
 */
public class ImageLoader {
	static String TAG = "ImageLoader";
	static final int stub_id = R.drawable.icon;

	/**
	 * Static, because callers make a new ImageLoader for every list row. The cache keeps at most
	 * an eighth of the heap.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		// sizeOf counts bytes so that it matches the byte budget of maxMemory()/8, which is capped
		// to int because maxMemory is a long. A 32×32 ARGB_8888 bitmap has 128 row bytes and costs
		// 4096.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * The URL each view is still waiting for. A recycled view gets a new entry, so a late result
	 * for its former row is dropped.
	 */
	private static final Map<ImageView, String> pending = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most three downloads run at once. Further Loaders wait in the pool's unbounded queue, and
	 * the daemon threads never keep the process alive.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, TAG);
					t.setDaemon(true);
					return t;
				}
			});

	/**
	 * The context is not needed: cache and threads are shared.
	 */
	public ImageLoader(Context context) {
	}

	/**
	 * Shows the image at url in view, or the stub while it loads and when the url is empty,
	 * "null" or fails. flag (true only for the chat avatars) is accepted and ignored.
	 * Call on the UI thread.
	 */
	public void DisplayImage(String url, ImageView view, boolean flag) {
		if (view == null) {
			return;
		}
		if (url == null || url.trim().length() == 0 || url.trim().equals("null")) {
			// Clearing pending makes any load still running for this view drop its result.
			pending.remove(view);
			view.setImageResource(stub_id);
			return;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			pending.remove(view);
			view.setImageBitmap(bitmap);
			return;
		}
		// The same request is already on its way for this view.
		if (url.equals(pending.get(view))) {
			return;
		}
		// The URL is recorded before the task is queued, so the Loader's check on the UI thread
		// finds it.
		pending.put(view, url);
		view.setImageResource(stub_id);
		executor.execute(new Loader(url, view));
	}

	/**
	 * Downloads and decodes one image, then hands it to the UI thread.
	 */
	private static class Loader implements Runnable {
		final String url;
		final ImageView view;

		Loader(String url, ImageView view) {
			this.url = url;
			this.view = view;
		}

		public void run() {
			final Bitmap bitmap = download(url);
			// A failed load is not cached, so the next DisplayImage for the same url tries again.
			if (bitmap != null) {
				memoryCache.put(url, bitmap);
			}
			// Views are only touched on the main thread, hence the post to the main looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					// Only the view's last request may change it.
					if (!url.equals(pending.get(view))) {
						return;
					}
					pending.remove(view);
					if (bitmap != null) {
						view.setImageBitmap(bitmap);
					} else {
						view.setImageResource(stub_id);
					}
				}
			});
		}
	}

	/**
	 * Returns null on any failure, including a body that is not an image.
	 */
	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Throwable e) {
			// Throwable, so that an OutOfMemoryError from a huge image only loses that image.
			Log.e(TAG, "load failed " + url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

/*
 * Loads images by URL through a soft-reference cache. A call returns the cached drawable at once,
 * or it returns null and starts a thread that downloads the image. That thread then posts the
 * result through a Handler to the caller's callback.
 */
package com.jalnebex.gui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalnebex.service.common.NetWorkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
	private static final String TAG = "AsyncImageLoader";

	public static interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imgUrl);
	}

	/**
	 * Soft references let the collector drop cached images under memory pressure, and a cleared
	 * entry is downloaded again on the next request.
	 */
	private Map<String, SoftReference<Drawable>> imageCache;
	private Context context;

	public AsyncImageLoader(Context context) {
		this.context = context;
		this.imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	}

	/**
	 * Call this only on a thread with a Looper, because the Handler below binds to the calling
	 * thread. Each miss starts its own thread, so two calls for one URL before it is cached both
	 * download it.
	 */
	public Drawable loadDrawable(final String imgUrl, final ImageCallback callback) {
		Drawable cacheDrawable = null;
		if (imageCache.containsKey(imgUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imgUrl);
			cacheDrawable = softReference.get();
			if (cacheDrawable != null) {
				return cacheDrawable;
			}
		}

		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				Drawable drawable = (Drawable) message.obj;
				// Runs on the thread that called loadDrawable; the drawable is null when the
				// download failed.
				callback.imageLoaded(drawable, imgUrl);
			}
		};

		new Thread() {
			public void run() {
				Drawable drawable = loadDrawableFromUrl(imgUrl);
				// The map is synchronized, since worker threads write it while the caller reads
				// it. A failed load stores a reference to null, which the next call treats as a
				// miss.
				imageCache.put(imgUrl, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();

		return null;
	}

	/**
	 * Returns null when the request throws, which is logged, or when it yields no stream; a decode
	 * IOException is dropped and also gives null.
	 */
	private Drawable loadDrawableFromUrl(String urlStr) {
		InputStream input = null;
		try {
			input = NetWorkUtils.getInputByURL(context, urlStr);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
		Drawable drawable = null;
		if (input != null) {
			try (InputStream in = input) {
				drawable = Drawable.createFromStream(in, "src");
			} catch (IOException e) {
			}
		}
		return drawable;
	}
}

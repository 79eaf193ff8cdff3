/*
 * Shows a remote picture in an ImageView through two caches. The first is a map from URL to Bitmap
 * shared by the whole process, checked on the main thread. The second is a file in the app's cache
 * directory named from the md5 of the URL. On a miss, a worker thread downloads into that file if
 * needed, decodes it, adds the bitmap to the map and posts the result to the main looper.
 */
package com.zenlenor.pushlibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads a picture from its URL into an ImageView. Each picture is kept in memory and as a file in
 * the cache directory, so it is downloaded only once.
 */
public class UrlImageViewHelper {
	private static final String TAG = "UrlImageViewHelper";

	/**
	 * Synchronized because worker threads put while the main thread gets. Nothing is ever removed,
	 * so every picture loaded stays in memory while the process lives.
	 */
	private static final Map<String, Bitmap> sMemoryCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());

	/**
	 * Must be called on the main thread. The view gets the picture on the main thread; the
	 * callback, when given, is called right after. Nothing is set when the picture cannot be
	 * loaded.
	 */
	public static void setUrlDrawable(final ImageView imageView, final String url,
			final ImageViewHelperCallback callback) {
		Bitmap cached = sMemoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			if (callback != null) {
				callback.onFinished(true);
			}
			return;
		}

		// The file name depends only on the URL, so all calls for one URL share one file, across
		// restarts too.
		final File file = new File(imageView.getContext().getCacheDir(), "img_" + Utils.md5(url));
		new Thread(new Runnable() {

			@Override
			public void run() {
				// fromLocal is true whenever the file already existed, even though the bitmap
				// still has to be decoded from it here; it is false after a download.
				final boolean fromLocal = file.exists();
				try {
					if (!fromLocal) {
						download(url, file);
					}
				} catch (IOException e) {
					Log.e(TAG, "Unable to download " + url, e);
					return;
				}
				final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap == null) {
					// Not a picture: dropped so that a later call downloads it again.
					file.delete();
					return;
				}
				sMemoryCache.put(url, bitmap);
				// Views may only be changed on the main thread, so the result is posted to the
				// main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
						if (callback != null) {
							callback.onFinished(fromLocal);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Writes to a temporary file first, so that a broken download leaves no copy behind.
	 */
	private static void download(String url, File file) throws IOException {
		File partial = new File(file.getPath() + ".part");
		InputStream in = new URL(url).openConnection().getInputStream();
		try {
			OutputStream out = new FileOutputStream(partial);
			try {
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		// The rename puts the finished file in place in one step. A download that throws before
		// this leaves only the .part file, which the next download overwrites.
		if (!partial.renameTo(file)) {
			throw new IOException("Unable to store " + file);
		}
	}
}

/*
 * Stores text responses by URL as UTF-8 files in the cache directory, one file per URL named by
 * Utils.md5. getCacheEntry reads a whole file back and putCacheEntry overwrites it. A missing
 * file, a null context or an I/O error gives null on read, and a null context or null content
 * means nothing is written. I/O errors are only logged. sharedCacheManager returns one instance,
 * created on the first call; the class keeps no state of its own.
 */
package com.zenlenor.pushlibrary.ws;

import android.content.Context;
import android.util.Log;

import com.zenlenor.pushlibrary.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the last response of each URL as a file in the context's cache directory, named by the
 * md5 of the URL, so entries outlive the process. A null context reads nothing and writes
 * nothing.
 */
public class CacheManager {
	private static final String TAG = "CacheManager";
	private static CacheManager instance = null;

	public CacheManager() {
	}

	public static CacheManager sharedCacheManager(Context context) {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	/**
	 * @return the content stored for the url, or null when there is none
	 */
	public String getCacheEntry(String url, Context context) {
		if (context == null) {
			return null;
		}
		File file = getEntryFile(url, context);
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					content.write(buffer, 0, read);
				}
				// All the bytes are collected before decoding, so a UTF-8 character split across
				// two reads still decodes correctly.
				return content.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Unable to read the cache entry of " + url, e);
			return null;
		}
	}

	public void putCacheEntry(String url, String content, Context context) {
		if (context == null || content == null) {
			return;
		}
		try {
			// FileOutputStream truncates an existing file, so the newest content replaces the old
			// entry.
			OutputStream out = new FileOutputStream(getEntryFile(url, context));
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Unable to write the cache entry of " + url, e);
		}
	}

	private File getEntryFile(String url, Context context) {
		// These names lack the "img_" prefix that UrlImageViewHelper adds, which keeps the two
		// kinds of files apart in the same directory.
		return new File(context.getCacheDir(), Utils.md5(url));
	}
}

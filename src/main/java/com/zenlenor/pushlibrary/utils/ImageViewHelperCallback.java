/*
 * Single-method callback that UrlImageViewHelper calls on the main thread once a picture is shown.
 */
package com.zenlenor.pushlibrary.utils;

/**
 * Told once UrlImageViewHelper has set a picture on its view; fromLocal is true when the picture
 * came from the memory or file copy instead of the network.
 */
public interface ImageViewHelperCallback {

	public void onFinished(boolean fromLocal);
}

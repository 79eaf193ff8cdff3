/*
 * Wraps the given HTML in a body styled with text-align:justify and loads it into the WebView; the
 * two constructors only pass their arguments through.
 */
package com.valnetec.ar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view that shows an HTML text justified.
 */
public class JustifiedWebView extends WebView {

	/**
	 * Constructor for the WebView
	 * 
	 * @param context
	 */
	public JustifiedWebView(Context context) {
		super(context);
	}

	/**
	 * Constructor for the WebView
	 * 
	 * @param context
	 * @param attrs
	 */
	public JustifiedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the HTML text in a justified body.
	 * 
	 * @param text
	 */
	public void setText(String text) {
		// The text is inserted without escaping, so any markup in it renders and a literal "<"
		// must already be escaped. The null base URL loads the page as about:blank.
		loadDataWithBaseURL(null, "<html><body style=\"text-align:justify\">" + text + "</body></html>",
				"text/html", "utf-8", null);
	}
}

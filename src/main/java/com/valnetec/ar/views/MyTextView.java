/*
 * Reads the font_style integer of the fonts styleable from the view's XML attributes and loads the
 * matching typeface from the app's assets. MyEditText calls the same package-private helper, so
 * both views pick fonts the same way.
 */
package com.valnetec.ar.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valnetec.ar.R;
import com.valnetec.ar.utils.Constants;

/**
 * Text view that applies a bundled Omnes font chosen by the fonts attribute, as MyButton does.
 */
public class MyTextView extends TextView {

	/**
	 * Constructor for the TextView
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.textViewStyle);

		// Not run in the layout editor preview, which keeps the default font.
		if (!isInEditMode()) {
			setTypeface(getOmnesTypeface(context, attrs));
		}
	}

	/**
	 * The Omnes font that the fonts attribute chooses. Style code 1 is Light and 3 is Semibold. Any
	 * other value, including the default 2, gives Medium.
	 */
	static Typeface getOmnesTypeface(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.fonts);
		int mTextStyle = a.getInteger(R.styleable.fonts_font_style, Constants.FONT_STYLE_REGULAR);
		// The TypedArray is recycled once the value has been read and before the method returns,
		// since it must not be used after recycling.
		a.recycle();

		if (mTextStyle == Constants.FONT_STYLE_LIGHT) { // Light
			// A font file missing from the assets makes createFromAsset throw, which fails the
			// inflation of the view.
			return Typeface.createFromAsset(context.getAssets(), Constants.FONT_NAME_LIGHT);
		} else if (mTextStyle == Constants.FONT_STYLE_BOLD) { // Semibold
			return Typeface.createFromAsset(context.getAssets(), Constants.FONT_NAME_BOLD);
		}
		// Medium by default
		return Typeface.createFromAsset(context.getAssets(), Constants.FONT_NAME_REGULAR);
	}
}

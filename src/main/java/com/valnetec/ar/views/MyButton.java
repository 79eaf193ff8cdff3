package com.valnetec.ar.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.valnetec.ar.R;
import com.valnetec.ar.utils.Constants;

/**
 * Button that applies a bundled Omnes font chosen by the fonts attribute.
 */
public class MyButton extends Button {

	/**
	 * The style to use
	 */
	private int mTextStyle;

	/**
	 * The typeface singleton
	 */
	private static Typeface mTypeface;

	/**
	 * Constructor for the Button
	 * 
	 * @param context
	 */
	public MyButton(Context context) {
		// This delegates through the two- and three-argument constructors, and each of them reads
		// the attribute and runs init, so init runs more than once here.
		this(context, null);
		init(context);
	}

	/**
	 * Constructor for the Button
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.fonts);
		// Style code 1 is Light and 3 is Semibold. Any other value, including the default 2, gives
		// Medium.
		mTextStyle = a.getInteger(R.styleable.fonts_font_style, Constants.FONT_STYLE_REGULAR);
		init(context);
		a.recycle();
	}

	/**
	 * Constructor for the Button
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.fonts);
		mTextStyle = a.getInteger(R.styleable.fonts_font_style, Constants.FONT_STYLE_REGULAR);
		init(context);
		a.recycle();
	}

	/**
	 * The init method
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// mTypeface is static, so each init overwrites the one shared by all buttons. No fonts are
		// loaded in the layout editor.
		if (!isInEditMode()) {
			if (mTextStyle == Constants.FONT_STYLE_LIGHT) { // Light
				mTypeface = Typeface.createFromAsset(context.getAssets(), Constants.FONT_NAME_LIGHT);
			} else if (mTextStyle == Constants.FONT_STYLE_BOLD) { // Semibold
				mTypeface = Typeface.createFromAsset(context.getAssets(), Constants.FONT_NAME_BOLD);
			} else { // Medium by default
				mTypeface = Typeface.createFromAsset(context.getAssets(), Constants.FONT_NAME_REGULAR);
			}

			setTypeface(mTypeface);
		}
	}
}

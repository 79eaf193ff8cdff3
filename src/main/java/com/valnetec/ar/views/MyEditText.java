/*
 * Passes the edit text style as the default style attribute so the view keeps the normal EditText
 * look, and loads its font through MyTextView.getOmnesTypeface.
 */
package com.valnetec.ar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit text that applies a bundled Omnes font chosen by the fonts attribute, as MyButton does.
 */
public class MyEditText extends EditText {

	/**
	 * Constructor for the EditText
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.editTextStyle);

		// Skipped in the layout editor preview, which then shows the default font.
		if (!isInEditMode()) {
			setTypeface(MyTextView.getOmnesTypeface(context, attrs));
		}
	}
}

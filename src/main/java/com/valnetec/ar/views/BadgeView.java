/*
 * Builds the badge entirely in code: a red rounded background, white bold 12sp centred text, and
 * horizontal padding scaled by screen density. When the target is a ViewGroup, the constructor
 * adds the badge into it; otherwise the caller has to place it. show and hide then switch the
 * visibility, optionally with a 200 ms fade.
 */
package com.valnetec.ar.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

/**
 * Small count badge placed into its target container. It starts hidden.
 */
public class BadgeView extends TextView {

	private static final long FADE_MILLIS = 200;

	/**
	 * Constructor for the badge
	 * 
	 * @param context
	 * @param target the container the badge is added into
	 */
	public BadgeView(Context context, View target) {
		super(context);

		float density = getResources().getDisplayMetrics().density;
		// Sizes are given in dp and multiplied by the density. On a 2.0 screen the padding is 10
		// px and the corner radius 16 px; the cast truncates, so a density of 1.5 gives 7 px of
		// padding.
		int padding = (int) (5 * density);

		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.rgb(204, 0, 0));
		background.setCornerRadius(8 * density);
		// setBackground requires API level 16.
		setBackground(background);

		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		setPadding(padding, 0, padding, 0);
		setVisibility(View.GONE);

		// The badge is appended as the last child with wrap-content size, so where it appears
		// depends on the target's layout type.
		if (target instanceof ViewGroup) {
			((ViewGroup) target).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Shows the badge, fading it in when asked.
	 * 
	 * @param animate
	 */
	public void show(boolean animate) {
		if (animate) {
			AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(FADE_MILLIS);
			startAnimation(fadeIn);
		}
		// The visibility is set just after the animation starts, so the fade plays on a view that
		// is already visible.
		setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the badge, fading it out when asked.
	 * 
	 * @param animate
	 */
	public void hide(boolean animate) {
		// The fade runs only when the badge was visible; hiding a badge that is already hidden
		// just sets GONE again.
		if (animate && getVisibility() == View.VISIBLE) {
			AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
			fadeOut.setDuration(FADE_MILLIS);
			startAnimation(fadeOut);
		}
		setVisibility(View.GONE);
	}
}

/*
 * Static helpers that switch a view's visibility or enabled state, plus one that recolors both
 * text lines of a two-line list row.
 */
package net.galnorio.janetter.android.core.util;

import android.view.View;
import android.widget.TextView;

import net.galnorio.janetter.android.core.R;

/**
 * View の表示切替
 */
public final class ViewUtils {
	private ViewUtils() {
	}

	public static void show(View view) {
		view.setVisibility(View.VISIBLE);
	}

	public static void hide(View view) {
		// GONE rather than INVISIBLE, so the view also gives up its layout space.
		view.setVisibility(View.GONE);
	}

	public static void hideView(View view) {
		// Same as hide.
		hide(view);
	}

	public static void setVisible(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public static void setViewEnabled(View view, boolean enabled) {
		view.setEnabled(enabled);
	}

	/** Gives a simple_list_item_2 row the main text colour. */
	public static View setMainTextColor(View row) {
		// The row must have both android.R.id.text1 and text2, or setTextColor is called on null.
		// The row is returned so an adapter can return it directly.
		int color = row.getResources().getColor(R.color.text_main);
		((TextView) row.findViewById(android.R.id.text1)).setTextColor(color);
		((TextView) row.findViewById(android.R.id.text2)).setTextColor(color);
		return row;
	}
}

package net.galnorio.janetter.android.core.util;

import android.view.View;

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
		view.setVisibility(View.GONE);
	}

	public static void hideView(View view) {
		hide(view);
	}

	public static void setVisible(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public static void setViewEnabled(View view, boolean enabled) {
		view.setEnabled(enabled);
	}
}

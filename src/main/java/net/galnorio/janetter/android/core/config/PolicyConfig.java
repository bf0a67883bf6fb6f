/*
 * Decides region-dependent features from the device locale at init; until init runs, every check
 * reports false.
 */
package net.galnorio.janetter.android.core.config;

import android.content.Context;

import java.util.Locale;

/**
 * 地域で変わる設定
 */
public final class PolicyConfig {
	private static boolean japanese = false;

	private PolicyConfig() {
	}

	public static void init(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Only the language is compared, so Japanese counts with or without a country; a null
		// locale gives false.
		japanese = locale != null && Locale.JAPANESE.getLanguage().equals(locale.getLanguage());
	}

	public static boolean isJapanese() {
		return japanese;
	}

	/** Twipple は日本向けの画像サービス */
	public static boolean isTwippleEnabled() {
		return japanese;
	}
}

/*
 * Checks what JanetterApplication does at start under Robolectric: the version and policy values,
 * the refresh interval, the three image cache directories and the crash-report settings. It also
 * checks the changelog notification, posted only when the stored previous version code differs
 * from the current one.
 */
package net.galnorio.janetter.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

import net.galnorio.janetter.android.core.config.AppInfo;
import net.galnorio.janetter.android.core.config.PolicyConfig;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class JanetterApplicationTest {
	private final JanetterApplication app = (JanetterApplication) RuntimeEnvironment.getApplication();
	/**
	 * The shadow records notifications the application posts, so counts can be checked after each
	 * onCreate.
	 */
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	@Test
	public void firstStartLoadsSettingsAndPostsNoChangelog() {
		assertEquals(1, AppInfo.getVersionCode());
		assertEquals(-1, AppInfo.getPreviousVersionCode());
		assertFalse(AppInfo.isPro());
		assertFalse(PolicyConfig.isTwippleEnabled());
		// 300 seconds, in milliseconds.
		assertEquals(300 * 1000, AppConfig.getRefreshInterval());
		for (String dir : new String[] { AppConfig.getProfileImageCacheDir(), AppConfig.getThumbImageCacheDir(),
				AppConfig.getFullImageCacheDir() }) {
			assertTrue(dir, new File(dir).isDirectory());
		}
		assertEquals(ReportingInteractionMode.TOAST, ACRA.getConfig().mode());
		assertEquals(R.string.crash_dialog_text, ACRA.getConfig().resToastText());
		assertEquals(0, notifications.size());
	}

	@Test
	public void upgradePostsOneChangelogAndAnUnchangedVersionNone() {
		// Storing an older previous version, 0 against the current 1, makes the next onCreate an
		// upgrade; commit writes before onCreate reads.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("previous_version_code", 0).commit();
		app.onCreate();
		assertEquals(1, notifications.size());
		assertEquals(app.getString(R.string.changelog_notify_text, 1),
				shadowOf(notifications.getAllNotifications().get(0)).getContentText());

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// After the first run the stored version is expected to match the current one, so a second
		// start must post nothing.
		app.onCreate();
		assertEquals(0, notifications.size());
	}
}

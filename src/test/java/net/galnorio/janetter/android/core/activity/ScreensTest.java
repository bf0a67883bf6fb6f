/*
 * Covers the draft list, image viewer, list editor, image preview and preference screens under
 * Robolectric, several of them against the local ApiServer. await pumps the main looper with short
 * sleeps until a condition holds, so results from background work reach the UI before assertions
 * read it. Each test builds its screen from a fresh intent, acts through view clicks or the
 * listeners the screen registers, and checks the outcome in stores, the server, files, toasts,
 * dialogs, alarms or started intents.
 */
package net.galnorio.janetter.android.core.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.AlarmManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import java.io.FileOutputStream;
import android.preference.Preference;
import net.galnorio.janetter.android.core.service.*;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;
import net.galnorio.janetter.android.core.AppConfig;
import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.data.store.DraftStore;
import net.galnorio.janetter.android.core.model.*;
import net.galnorio.janetter.android.core.model.db.AccountCredentials;
import net.galnorio.janetter.android.core.model.list.ListItem;
import net.galnorio.janetter.android.core.util.JsonMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import twitter4j.*;
import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Up to 500 rounds of running queued main-thread work and sleeping 10 ms, about five seconds,
	 * after which the final check fails the test.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static <T extends Activity> T start(Class<T> c, Intent i)
	{
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private AccessToken account(String name) throws Exception
	{
		AccessToken t = ApiServer.signIn(name);
		AccountManager.save(ctx, new Account(new AccountCredentials(t.getUserId(), name, t.getToken(), t.getTokenSecret()), name, null));
		return t;
	}

	@Test
	public void draftListReturnsADraftAndLongTapDeletesOne()
	{
		// With no accounts or drafts the empty view, a sibling of the list, is shown.
		ListView list = start(DraftListActivity.class, null).findViewById(R.id.draft_list);
		assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.draft_list_empty).getVisibility());

		// The drafts below belong to account 7, whose screen name the rows show.
		AccountManager.save(ctx, new Account(new AccountCredentials(7, "drafter", "t", "s"), "drafter", null));
		DraftStore store = new DraftStore(ctx);
		Draft first = new Draft(7, "first");
		store.save(first);
		store.save(new Draft(7, "second"));
		DraftListActivity a = start(DraftListActivity.class, null);
		list = a.findViewById(R.id.draft_list);
		assertEquals(View.GONE, a.findViewById(R.id.draft_list_empty).getVisibility());
		// Row 0 holds the draft saved last.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("second", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		// The second line ends with the owning account's @name.
		assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().endsWith("@drafter"));

		// Once the dialog is confirmed the long click deletes row 0, the "second" draft, and both
		// adapter and store drop to one.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());
		assertEquals(1, store.list().size());

		// Picking a draft finishes the list with the cancelled code and returns it as JSON under
		// PostActivity.extraDraftJson, the extra PostActivity reads back in onActivityResult.
		list.performItemClick(null, 0, 0);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		Draft back = JsonMapper.fromJson(shadowOf(a).getResultIntent().getStringExtra(PostActivity.extraDraftJson), Draft.class);
		assertEquals(first.id, back.id);
		assertEquals("first", back.text);
	}

	private static ImageViewerActivity viewer(String url)
	{
		return start(ImageViewerActivity.class,
			new Intent().putExtra("JN_EX_O_MEDIA_ITEM", new MediaItem(url, MediaItem.MEDIA_TYPE_IMAGE)));
	}

	@Test
	public void imageViewerEnablesSaveOnDownloadSavesACopyAndReportsErrors() throws Exception
	{
		// These PNG bytes are uploaded to the server and later compared with the saved file.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Twitter tw = new TwitterFactory().getInstance(ApiServer.signIn("viewer"));
		// The image URL is the server base plus "media/", the media id and ".png".
		String url = ApiServer.start() + "media/"
			+ tw.uploadMedia("a.png", new ByteArrayInputStream(png.toByteArray())).getMediaId() + ".png";
		// Saving needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		ImageViewerActivity a = viewer(url);
		View save = a.findViewById(R.id.image_viewer_save_btn), header = a.findViewById(R.id.image_viewer_header);
		// The save button is enabled once the download has finished, and the progress view is
		// hidden by then.
		await(save::isEnabled);
		assertEquals(View.GONE, a.findViewById(R.id.image_viewer_progress).getVisibility());

		// Each tap on the image toggles the header.
		a.findViewById(R.id.image_viewer_image).performClick();
		assertEquals(View.GONE, header.getVisibility());
		a.findViewById(R.id.image_viewer_image).performClick();
		assertEquals(View.VISIBLE, header.getVisibility());

		save.performClick();
		// The saved file must hold exactly the uploaded bytes.
		File[] saved = AppConfig.getImageSaveDirectory().listFiles();
		assertEquals(1, saved.length);
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(saved[0].toPath()));
		assertEquals(a.getString(R.string.saved_image), ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.image_viewer_link_btn).performClick();
		assertEquals(url, shadowOf(a).getNextStartedActivity().getDataString());

		// A URL the server cannot serve ends in the load error toast, and save stays disabled.
		a = viewer(url + "-missing");
		String error = a.getString(R.string.image_load_error);
		await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.findViewById(R.id.image_viewer_save_btn).isEnabled());
	}

	/**
	 * Fills the name and private flag and presses save, returning the screen so callers can check
	 * dialogs or finishing.
	 */
	private static ListEditActivity editSave(Intent i, String name, boolean isPrivate)
	{
		ListEditActivity a = start(ListEditActivity.class, i);
		((TextView) a.findViewById(R.id.list_edit_name)).setText(name);
		((CheckBox) a.findViewById(R.id.list_edit_private)).setChecked(isPrivate);
		a.findViewById(R.id.setting_header_right_btn).performClick();
		return a;
	}

	@Test
	public void listEditorRefusesAnEmptyNameThenCreatesAndEditsAList() throws Exception
	{
		AccessToken t = account("lister");
		Twitter tw = new TwitterFactory().getInstance(t);
		// Only the user id extra is set, so the screen creates a new list.
		Intent add = new Intent().putExtra("JN_EX_L_AUTH_USER_ID", t.getUserId());

		// An empty name shows the invalid-name dialog, keeps the screen open and creates nothing
		// on the server.
		ListEditActivity a = editSave(add, "", false);
		assertEquals(a.getString(R.string.error_invalid_listname),
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(a.isFinishing());
		assertTrue(tw.getUserLists(t.getUserId()).isEmpty());

		ListEditActivity created = editSave(add, "friends", true);
		await(created::isFinishing);
		// Creation finishes with RESULT_OK, and the checked box makes the list non-public.
		assertEquals(Activity.RESULT_OK, shadowOf(created).getResultCode());
		List<UserList> lists = tw.getUserLists(t.getUserId());
		assertEquals("friends", lists.get(0).getName());
		assertFalse(lists.get(0).isPublic());

		ListItem item = new ListItem(lists.get(0).getId(), "friends", "", false);
		// Passing the list as JSON switches the screen to editing it; the private box starts
		// checked, matching the list just created.
		Intent edit = new Intent(add).putExtra("JN_EX_S_LIST_ITEM_JSON", JsonMapper.toJson(item));
		assertTrue(((CheckBox) start(ListEditActivity.class, edit).findViewById(R.id.list_edit_private)).isChecked());
		ListEditActivity edited = editSave(edit, "pals", false);
		await(edited::isFinishing);
		lists = tw.getUserLists(t.getUserId());
		// Editing renames and republishes the same list instead of adding a second one.
		assertEquals(1, lists.size());
		assertEquals("pals", lists.get(0).getName());
		assertTrue(lists.get(0).isPublic());

		// The left header button closes the first screen, still open after the refused save.
		a.findViewById(R.id.setting_header_left_btn).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void imagePreviewShowsTheRotatedImageAndRecyclesItOnPause() throws Exception
	{
		File f = File.createTempFile("img", ".png");
		Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
		// A 90 degree rotation turns the 800 by 400 image into one taller than wide.
		ActivityController<ImagePreviewActivity> c = Robolectric.buildActivity(ImagePreviewActivity.class, new Intent()
			.putExtra(ImagePreviewActivity.URI_KEY, Uri.fromFile(f)).putExtra(ImagePreviewActivity.ROTATION_KEY, 90f)).setup();
		ImageView v = c.get().findViewById(R.id.image_preview_image);
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		assertTrue(b.getHeight() > b.getWidth());
		// Pausing recycles the shown bitmap, and resuming loads a fresh one.
		c.pause();
		assertTrue(b.isRecycled());
		c.resume();
		assertFalse(((BitmapDrawable) v.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void preferencesScheduleAndCancelTheRefreshAndClearTheCaches() throws Exception
	{
		ActivityController<JnPreferenceActivity> c = Robolectric.buildActivity(JnPreferenceActivity.class).setup();
		JnPreferenceActivity a = c.get();
		// Puts one file in each image cache dir so the clearing can be observed.
		for (String d : new String[] { AppConfig.getProfileImageCacheDir(), AppConfig.getThumbImageCacheDir(), AppConfig.getFullImageCacheDir() })
		{
			new File(d).mkdirs();
			new File(d, "x").createNewFile();
		}
		Preference p = a.findPreference(a.getString(R.string.pref_image_cache_delete_key));
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		// Clearing ends with a toast, so the dirs are checked only after it appears.
		await(() -> a.getString(R.string.pref_image_cache_deleted).equals(ShadowToast.getTextOfLatestToast()));
		for (String d : new String[] { AppConfig.getProfileImageCacheDir(), AppConfig.getThumbImageCacheDir(), AppConfig.getFullImageCacheDir() })
			assertEquals(0, new File(d).listFiles().length);

		Preference schedule = a.findPreference(a.getString(R.string.pref_schedule_refresh_enable_key));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		schedule.getOnPreferenceChangeListener().onPreferenceChange(schedule, true);
		// Enabling the refresh sets an alarm.
		assertNotNull(alarms.peekNextScheduledAlarm());
		// a restarted process holds no handle to the alarm
		java.lang.reflect.Field handle = ScheduledTimelineRefreshService.class.getDeclaredField("pendingIntent");
		handle.setAccessible(true);
		// Nulls the static field; disabling must still find and cancel the alarm without it.
		handle.set(null, null);
		schedule.getOnPreferenceChangeListener().onPreferenceChange(schedule, false);
		assertNull(alarms.getNextScheduledAlarm());

		p = a.findPreference(a.getString(R.string.pref_tweet_cache_delete_key));
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		// Clearing the tweet cache starts TweetCacheCleanService with the notify flag set.
		Intent clean = shadowOf(a).getNextStartedService();
		assertEquals(TweetCacheCleanService.class.getName(), clean.getComponent().getClassName());
		assertTrue(clean.getBooleanExtra("JN_EX_B_NOTIFY", false));
		// This broadcast recreates the activity, so the controller ends up holding a new instance.
		a.sendBroadcast(new Intent("JN_ACTION_RECEIVE_DELETE_TWEET_CACHE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(a, c.get());
	}
}

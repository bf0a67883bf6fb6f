/*
 * Exercises the compose screen against the local ApiServer: each test signs a user in there,
 * stores the matching Account so the screen has someone to post as, fills the text, and confirms
 * the result by reading the user's newest status back through twitter4j. Submitting clicks the
 * header's right button and then pumps the main looper until the screen finishes, since the post
 * completes asynchronously. The tests cover the remaining-character label, a rejected token, a
 * reply started from a tweet's page, text and images shared in by intents, and saving and
 * restoring drafts.
 */
package net.galnorio.janetter.android.core.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import apiserver.ApiServer;
import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.data.pref.ChangelogNotifier;
import net.galnorio.janetter.android.core.data.store.DraftStore;
import net.galnorio.janetter.android.core.fragment.timeline.HomeTimelineKeys;
import net.galnorio.janetter.android.core.model.Account;
import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.model.Draft;
import net.galnorio.janetter.android.core.model.db.AccountCredentials;
import net.galnorio.janetter.android.core.model.entity.User;
import net.galnorio.janetter.android.core.model.twitter.TimelineStore;
import net.galnorio.janetter.android.core.model.twitter.Tweet;
import net.galnorio.janetter.android.core.util.JsonMapper;
import twitter4j.*;
import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostActivityTest
{
	/**
	 * Application context shared by the account, preference and draft helpers.
	 */
	private final android.content.Context ctx = RuntimeEnvironment.getApplication();

	private AccessToken account(String name) throws Exception
	{
		// The server issues the token; the same id, name, token and secret are saved locally so
		// the app and the test act as the same user.
		AccessToken t = ApiServer.signIn(name);
		AccountManager.save(ctx, new Account(new AccountCredentials(t.getUserId(), name, t.getToken(), t.getTokenSecret()), name, null));
		return t;
	}

	private static Status lastTweet(AccessToken t) throws Exception
	{
		// Page 1 with a count of 1 yields only the newest status on the user's timeline.
		return new TwitterFactory().getInstance(t).getUserTimeline(new Paging(1, 1)).get(0);
	}

	private static PostActivity open(Intent intent)
	{
		return Robolectric.buildActivity(PostActivity.class, intent).setup().get();
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void submit(PostActivity a) throws Exception
	{
		a.findViewById(R.id.post_header_right_btn).performClick();
		// Each round runs queued main-thread work, then sleeps so background work can post its
		// result back; after 1000 rounds, at least five seconds, the assertion reports a post that
		// never finished.
		for (int i = 0; i < 1000 && !a.isFinishing(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue(a.isFinishing());
	}

	@Test
	public void typedTextCountsUrlsAtShortLengthsAndPosts() throws Exception
	{
		AccessToken t = account("paAlice");
		// Sets the counted lengths of http and https links to 22 and 23.
		ChangelogNotifier.setShortUrlLengths(ctx, 22, 23);
		PostActivity a = open(new Intent());
		// With no text yet the post button is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.post_header_right_btn).getVisibility());
		// The emoji is a surrogate pair, two chars but one code point.
		String tweet = "\uD83D\uDE00 https://example.com/long/path http://example.com/";
		// The parts listed below add up to 1 + 1 + 23 + 1 + 22 = 48, and the label shows 92, so
		// the count starts from 140.
		a.editText.setText(tweet);
		// 1 code point + 1 + 23 (https) + 1 + 22 (http)
		assertEquals("92", text(a, R.id.post_remain_count_label));
		submit(a);
		assertEquals(tweet, lastTweet(t).getText());
	}

	@Test
	public void aRefusedPostShowsTheErrorAndKeepsTheText() throws Exception
	{
		// Only the server is started; the account below holds a token the server never issued.
		ApiServer.start();
		AccountManager.save(ctx, new Account(new AccountCredentials(99, "paGhost", "bad", "bad"), "paGhost", null));
		PostActivity a = open(new Intent());
		a.editText.setText("lost?");
		a.findViewById(R.id.post_header_right_btn).performClick();
		String message = "";
		// Polls the latest dialog's message until the server's token error appears; String.valueOf
		// turns a missing message into "null" so contains can run.
		for (int i = 0; i < 1000 && !message.contains("Invalid or expired token"); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
			message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		assertTrue(message.contains("Invalid or expired token"));
		// On failure the screen stays open and keeps the typed text.
		assertFalse(a.isFinishing());
		assertEquals("lost?", a.editText.getText().toString());
	}

	@Test
	public void postButtonOnATweetsPageRepliesToThatTweet() throws Exception
	{
		AccessToken t = account("paBob");
		long me = t.getUserId(), target = new TwitterFactory().getInstance(t).updateStatus("question").getId();
		// Storing the tweet in the home timeline cache lets MainActivity list it at startup
		// without a fetch.
		TimelineStore.saveTweets(ctx, me, HomeTimelineKeys.forUser(me), java.util.Arrays.asList(new Tweet(target, new User(me, "paBob", "Bob", null), "question", 0, null, -1, null, null)));
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		android.widget.ListView list = m.findViewById(R.id.pages_contents_tweet_list);
		// Index getHeaderViewsCount is the first tweet row after any header views; clicking it
		// opens that tweet's page.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		m.findViewById(R.id.main_contents_post_btn).performClick();
		// The intent started by the main post button is replayed to build the compose screen,
		// carrying the reply target.
		PostActivity a = open(shadowOf(m).getNextStartedActivity());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tweet_post_reply_block).getVisibility());
		assertEquals("question", text(a, R.id.post_reply_text));
		// append keeps whatever text the box already holds in front of the answer.
		a.editText.append("answer");
		submit(a);
		assertEquals(target, lastTweet(t).getInReplyToStatusId());
	}

	@Test
	public void sharedTextPrefillsAndSharedImageIsPostedAsMedia() throws Exception
	{
		AccessToken t = account("paDave");
		// A subject and text are joined with " / "; the calls below show text alone when no
		// subject is given.
		Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_SUBJECT, "Title").putExtra(Intent.EXTRA_TEXT, "body");
		assertEquals("Title / body", open(send).editText.getText().toString());
		// The intent URL's text and url parameters are joined with a space; without url only the
		// text is used.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=Look&url=http://x.example/"));
		assertEquals("Look http://x.example/", open(view).editText.getText().toString());
		assertEquals("body", open(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "body")).editText.getText().toString());
		assertEquals("Look", open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=Look"))).editText.getText().toString());

		File file = new File(ctx.getCacheDir(), "shared.png");
		FileOutputStream out = new FileOutputStream(file);
		// Writes a 40 by 30 PNG into the cache dir, then shares it by file URI.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		PostActivity a = open(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.post_attach_block).getVisibility());
		// With the image attached and no text the label already reads 120.
		assertEquals("120", text(a, R.id.post_remain_count_label));
		a.editText.setText("pic");
		submit(a);
		Status read = lastTweet(t);
		assertEquals("pic", read.getText());
		assertEquals(1, read.getMediaEntities().length);
	}

	@Test
	public void backOffersToSaveADraftAndADraftResultRestoresIt() throws Exception
	{
		account("paErin");
		PostActivity a = open(new Intent());
		a.editText.setText("unsent");
		// Pressing back with unsent text asks before leaving; the positive button saves the draft
		// and finishes.
		a.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		Draft saved = new DraftStore(ctx).list().get(0);
		assertEquals("unsent", saved.text);

		// The reply and location fields are changed in memory only, to check that onActivityResult
		// restores them as well as the text.
		saved.replyStatusId = 7;
		saved.replyStatusText = "earlier";
		saved.location = new double[] { 35.6, 139.7 };
		PostActivity b = open(new Intent());
		// Request code 30, a cancelled result and the draft JSON under extraDraftJson, the same
		// shape DraftListActivity returns; the draft leaves the store once restored.
		b.onActivityResult(30, Activity.RESULT_CANCELED, new Intent().putExtra(PostActivity.extraDraftJson, JsonMapper.toJson(saved)));
		assertEquals("unsent", b.editText.getText().toString());
		assertEquals("earlier", text(b, R.id.post_reply_text));
		assertTrue(b.hasLocation);
		assertTrue(new DraftStore(ctx).list().isEmpty());
	}
}

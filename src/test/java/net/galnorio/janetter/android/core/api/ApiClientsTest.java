/*
 * Exercises the app's API clients against ApiServer. Each test signs users in there and saves them
 * as accounts. It then calls a client with a Result callback and reads the outcome back from the
 * server through a plain twitter4j client. Result.await pumps the Robolectric main looper until
 * the callback fires and also checks that the callback ran on the main thread. Covered are posting
 * statuses with replies, uploading two images, creating and updating a list, and an error answer.
 */
package net.galnorio.janetter.android.core.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import net.galnorio.janetter.android.core.api.client.ListApiClient;
import net.galnorio.janetter.android.core.api.request.ImageTweetRequest;
import net.galnorio.janetter.android.core.model.Account;
import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.model.db.AccountCredentials;
import twitter4j.*;
import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class ApiClientsTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Signs the user in on the server and stores it as an account. */
	private AccessToken account(String name) throws Exception
	{
		AccessToken t = ApiServer.signIn(name);
		// The clients below are built from a user id alone, so the account is saved before any of
		// them is used.
		AccountManager.save(ctx, new Account(new AccountCredentials(t.getUserId(), name, t.getToken(), t.getTokenSecret()), name, null));
		return t;
	}

	private static Twitter as(AccessToken t)
	{
		// A plain twitter4j client for the same token, used to read back what the app's clients
		// wrote without going through them.
		return new TwitterFactory().getInstance(t);
	}

	static class Result<T> implements ApiCallback<T>
	{
		T value;
		Exception error;
		/**
		 * onMain records whether the callback ran on the main looper's thread; await asserts it,
		 * so a client that answers on a background thread fails the test.
		 */
		boolean done, onMain;

		public void onSuccess(T r) { value = r; finish(); }
		public void onError(Exception e) { error = e; finish(); }

		private void finish()
		{
			done = true;
			onMain = Looper.myLooper() == Looper.getMainLooper();
		}

		T await() throws InterruptedException
		{
			// Up to 1000 rounds of idling the main looper and sleeping 5 ms, about five seconds
			// plus idle time. Idling runs any callback posted to the main looper.
			for (int i = 0; i < 1000 && !done; i++)
			{
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
			// A timeout leaves done false, so the assertion fails rather than returning null.
			// After onError, value stays null, which errorAnswerReachesCallback relies on.
			assertTrue(done && onMain);
			return value;
		}
	}

	private Status post(AccessToken as, StatusUpdate update) throws Exception
	{
		Result<Status> r = new Result<Status>();
		new ListApiClient(ctx, as.getUserId()).updateStatus(update, r);
		return r.await();
	}

	@Test
	public void postedStatusReachesHomeAndMentionsAndKeepsReplyId() throws Exception
	{
		AccessToken alice = account("acAlice"), bob = account("acBob");
		Status hello = post(alice, new StatusUpdate("hello @acBob"));
		// Paging(1, 5) reads the first page of five statuses, with the newest at index 0.
		assertEquals(hello.getId(), as(alice).getHomeTimeline(new Paging(1, 5)).get(0).getId());
		assertEquals(hello.getId(), as(bob).getMentionsTimeline(new Paging(1, 5)).get(0).getId());

		// The reply carries inReplyToStatusId, and reading it back from alice's mentions checks
		// that the client passes that field on.
		Status reply = post(bob, new StatusUpdate("@acAlice hi").inReplyToStatusId(hello.getId()));
		Status read = as(alice).getMentionsTimeline(new Paging(1, 5)).get(0);
		assertEquals(reply.getId(), read.getId());
		assertEquals(hello.getId(), read.getInReplyToStatusId());
	}

	@Test
	public void imagesAreUploadedAndPostedAsMedia() throws Exception
	{
		AccessToken carol = account("acCarol");
		byte[][] images = { "first image".getBytes(), "second image".getBytes() };
		Result<Status> r = new Result<Status>();
		// Both streams are uploaded and posted as one status with the text "two pics", and r
		// receives that status.
		new ImageTweetRequest(ctx, carol.getUserId(), ImageTweetRequest.SERVICE_NAME).upload("dummy",
				new InputStream[] { new ByteArrayInputStream(images[0]), new ByteArrayInputStream(images[1]) }, "two pics", r);
		long id = r.await().getId();

		Status read = as(carol).getUserTimeline(new Paging(1, 1)).get(0);
		assertEquals(id, read.getId());
		assertEquals("two pics", read.getText());
		for (int i = 0; i < 2; i++)
		{
			InputStream in = new URL(read.getMediaEntities()[i].getMediaURL()).openStream();
			// Each image body is a few bytes, well under 64, so one read is expected to return it
			// whole; copyOf trims the buffer to the count read.
			byte[] served = new byte[64];
			assertArrayEquals(images[i], Arrays.copyOf(served, in.read(served)));
		}
	}

	@Test
	public void createdListReadsBackUpdated() throws Exception
	{
		AccessToken dave = account("acDave");
		ListApiClient client = new ListApiClient(ctx, dave.getUserId());
		Result<UserList> created = new Result<UserList>();
		client.createList("friends", true, "", created);
		Result<UserList> updated = new Result<UserList>();
		// created.await() has to finish first, because updateList needs the new list's id. The
		// update changes the name, visibility and description.
		client.updateList(created.await().getId(), "close friends", false, "mine", updated);
		updated.await();

		UserList read = as(dave).getUserLists(dave.getUserId()).get(0);
		assertEquals("close friends", read.getName());
		assertFalse(read.isPublic());
		assertEquals("mine", read.getDescription());
	}

	@Test
	public void errorAnswerReachesCallback() throws Exception
	{
		Result<Status> r = new Result<Status>();
		// new char[141] holds 141 NUL characters, and replace turns them into a 141-character run
		// of 'x', which the server answers with an error.
		new ListApiClient(ctx, account("acErin").getUserId()).updateStatus(new StatusUpdate(new String(new char[141]).replace('\0', 'x')), r);
		assertNull(r.await());
		// The error reaches onError as a TwitterException that keeps the HTTP status 403.
		assertEquals(403, ((TwitterException) r.error).getStatusCode());
	}
}

/*
 * Wraps list creation, list update and tweet posting for one account. Each method builds a
 * Callable that asks AccountManager for that account's Twitter client and makes one API call.
 * ApiRunner runs it off the main thread and delivers the answer or the exception to the callback
 * on the main thread.
 */
package net.galnorio.janetter.android.core.api.client;

import android.content.Context;

import java.util.concurrent.Callable;

import net.galnorio.janetter.android.core.activity.Session;
import net.galnorio.janetter.android.core.api.ApiCallback;
import net.galnorio.janetter.android.core.api.ApiRunner;
import net.galnorio.janetter.android.core.model.AccountManager;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.UserList;

/**
 * アカウントとしてリストの作成・更新とツイートの投稿を行う。結果はメインスレッドでコールバックに届く
 */
public class ListApiClient
{
	private final Context context;
	private final long userId;
	private Session session;

	public ListApiClient(Context context, long userId)
	{
		this.context = context;
		this.userId = userId;
	}

	public void setSession(Session session)
	{
		this.session = session;
	}

	public void createList(final String name, final boolean isPublic, final String description, ApiCallback<UserList> callback)
	{
		ApiRunner.run(new Callable<UserList>()
		{
			@Override
			public UserList call() throws Exception
			{
				// The client is fetched inside call(), so the fetch happens on the worker thread
				// and its failures reach onError.
				return AccountManager.getTwitter(context, userId).createUserList(name, isPublic, description);
			}
		}, callback);
	}

	public void updateList(final long listId, final String name, final boolean isPublic, final String description,
			ApiCallback<UserList> callback)
	{
		ApiRunner.run(new Callable<UserList>()
		{
			@Override
			public UserList call() throws Exception
			{
				// listId picks the list to change; the other arguments are sent as its new name,
				// visibility and description.
				return AccountManager.getTwitter(context, userId).updateUserList(listId, name, isPublic, description);
			}
		}, callback);
	}

	public void updateStatus(final StatusUpdate status, ApiCallback<Status> callback)
	{
		ApiRunner.run(new Callable<Status>()
		{
			@Override
			public Status call() throws Exception
			{
				// The StatusUpdate is sent as the caller built it.
				return AccountManager.getTwitter(context, userId).updateStatus(status);
			}
		}, callback);
	}
}

/*
 * Posts a tweet with images for one account on an ApiRunner worker thread. Each stream is uploaded
 * in turn to get a media id, then the text is posted with all the ids attached. The first upload
 * that fails throws, so no tweet is posted and the callback receives that exception.
 */
package net.galnorio.janetter.android.core.api.request;

import android.content.Context;

import java.io.InputStream;
import java.util.concurrent.Callable;

import net.galnorio.janetter.android.core.activity.Session;
import net.galnorio.janetter.android.core.api.ApiCallback;
import net.galnorio.janetter.android.core.api.ApiRunner;
import net.galnorio.janetter.android.core.model.AccountManager;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;

/**
 * 画像付きツイート。画像を Twitter にアップロードし、その media id を付けて本文を投稿する
 */
public class ImageTweetRequest
{
	/**
	 * 画像サービス設定 (AppConfig.getImageService) のうち、Twitter 自身にアップロードするもの
	 */
	public static final String SERVICE_NAME = "twitter";

	private final Context context;
	private final long accountId;
	private final String serviceKey;
	private Session session;

	public ImageTweetRequest(Context context, long accountId, String serviceKey)
	{
		// Only the application context is kept, since it is used later on the worker thread.
		this.context = context.getApplicationContext();
		this.accountId = accountId;
		this.serviceKey = serviceKey;
	}

	public void setSession(Session session)
	{
		this.session = session;
	}

	/**
	 * @param msg a message for the image service; Twitter's upload takes none
	 * @param streams the images, uploaded in order
	 * @param text the tweet's text
	 */
	public void upload(String msg, final InputStream[] streams, final String text, ApiCallback<Status> callback)
	{
		ApiRunner.run(new Callable<Status>()
		{
			@Override
			public Status call() throws Exception
			{
				Twitter twitter = AccountManager.getTwitter(context, accountId);
				// There is one id slot per stream, filled in stream order, so the images keep the
				// caller's order.
				long[] mediaIds = new long[streams.length];
				for (int i = 0; i < streams.length; i++)
				{
					// Uploads are named image0, image1 and so on, after their index.
					mediaIds[i] = twitter.uploadMedia("image" + i, streams[i]).getMediaId();
				}
				StatusUpdate status = new StatusUpdate(text);
				// Example: two streams give two ids, which are set together on the one status.
				status.setMediaIds(mediaIds);
				return twitter.updateStatus(status);
			}
		}, callback);
	}
}

/*
 * Runs each call on a new thread of its own and posts the outcome to the main looper, so callbacks
 * run on the UI thread in the order they were posted.
 */
package net.galnorio.janetter.android.core.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * API 呼び出しを別スレッドで実行し、結果かエラーをメインスレッドでコールバックに渡す
 */
public final class ApiRunner
{
	private ApiRunner()
	{
	}

	public static <T> void run(final Callable<T> call, final ApiCallback<T> callback)
	{
		// The handler is tied to the main looper, whatever thread run is called from.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					final T result = call.call();
					main.post(new Runnable()
					{
						@Override
						public void run()
						{
							callback.onSuccess(result);
						}
					});
				}
				catch (final Exception e)
				{
					// Only Exception is caught; an Error thrown by the call ends the thread, and
					// neither callback method runs.
					main.post(new Runnable()
					{
						@Override
						public void run()
						{
							callback.onError(e);
						}
					});
				}
			}
		}).start();
	}
}

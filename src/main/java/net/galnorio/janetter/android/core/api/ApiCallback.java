/*
 * Receives an API call's outcome; ApiRunner calls exactly one of the two methods for each call.
 */
package net.galnorio.janetter.android.core.api;

/**
 * API 呼び出しの結果を受け取る。どちらもメインスレッドで呼ばれる
 */
public interface ApiCallback<T>
{
	void onSuccess(T result);

	/**
	 * @param error the failure (a twitter4j.TwitterException for an error answer of the API)
	 */
	void onError(Exception error);
}

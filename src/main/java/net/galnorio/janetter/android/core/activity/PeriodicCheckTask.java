/*
 * Background task that fetches the API configuration with the given account's client and stores
 * the http and https short URL lengths through ChangelogNotifier.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.Context;

import net.galnorio.janetter.android.core.data.pref.ChangelogNotifier;
import net.galnorio.janetter.android.core.model.Account;
import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.util.AppLog;
import net.galnorio.janetter.android.core.util.TaskRunner;

import twitter4j.TwitterAPIConfiguration;

/**
 * 1日1回の確認。API の短縮URLの長さを読み、投稿画面が文字数を数えるのに使えるよう保存する
 */
class PeriodicCheckTask extends TaskRunner.Task<Void> {

	private static final String TAG = PeriodicCheckTask.class.getSimpleName();

	private final MainActivity activity;
	private final Context context;
	private final Account account;

	PeriodicCheckTask(MainActivity activity, Context context, Account account) {
		this.activity = activity;
		this.context = context;
		this.account = account;
	}

	@Override
	protected Void run() {
		try {
			// account.userId picks whose stored credentials make the call. Any failure, whether
			// from the client lookup or the request, is caught below and only logged, and run
			// always returns null.
			TwitterAPIConfiguration conf = AccountManager.getTwitter(context, account.userId).getAPIConfiguration();
			ChangelogNotifier.setShortUrlLengths(context, conf.getShortURLLength(), conf.getShortURLLengthHttps());
		} catch (Exception e) {
			// The stored lengths stay as they were until the next day's check.
			AppLog.warn(TAG, "run: " + e.toString());
		}
		return null;
	}
}

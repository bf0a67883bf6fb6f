/*
 * Runs Twitter OAuth in two background steps, each shown behind a progress dialog. startOAuth must
 * come first on this same instance: it creates the Twitter client and keeps the request token.
 * onNewIntent later exchanges that token, with the verifier from the browser callback, for an
 * access token. The second step saves the account and its timelines off the main thread. Then, on
 * the main thread, it marks the account current, stores it in registeredUser and calls
 * onAccountsChanged. A missing verifier or a TwitterException ends in onAuthError instead.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.model.Account;
import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.model.TweetDbInfo;
import net.galnorio.janetter.android.core.model.TweetDbRegistry;
import net.galnorio.janetter.android.core.model.db.AccountCredentials;
import net.galnorio.janetter.android.core.util.AppLog;
import net.galnorio.janetter.android.core.util.TaskRunner;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * OAuth でアカウントを認証する画面の基底クラス。
 * 
 * リクエストトークンを取得してブラウザで認可ページを開き、getAuthorityUri() へのコールバックを onNewIntent
 * で受けてアクセストークンを取得し、アカウントと既定のタイムラインを保存して onAccountsChanged() を呼ぶ。
 * 拒否・失敗時はメッセージを表示して onErrorFinish() を呼ぶ。
 */
public abstract class AccountAuthActivity extends BaseActivity {
	private static final String logTag = AccountAuthActivity.class.getSimpleName();

	private Twitter twitter;
	private RequestToken requestToken;

	/**
	 * 最後に認証 (復元) されたアカウント
	 */
	protected AccountCredentials registeredUser;

	/**
	 * @return 認可後にブラウザが戻る URI (jnauth://...)
	 */
	protected abstract String getAuthorityUri();

	/**
	 * アカウントの認証を開始します。リクエストトークンを取得し、認可ページをブラウザで開きます。
	 */
	public void startOAuth() {
		// A fresh client is made for each attempt, so calling startOAuth again drops the earlier
		// client and its token.
		twitter = new TwitterFactory().getInstance();
		new AuthStep<RequestToken>() {
			@Override
			RequestToken call() throws TwitterException {
				return twitter.getOAuthRequestToken(getAuthorityUri());
			}

			@Override
			void onDone(RequestToken token) {
				requestToken = token;
				// The authorization page opens outside the app, and the result comes back through
				// onNewIntent.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(token.getAuthorizationURL())));
			}
		}.start();
	}

	/**
	 * ブラウザからのコールバック (oauth_verifier、拒否時は denied 付き) を受けます
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final Uri uri = intent.getData();
		// Intents with no data, or for another URI, are ignored without any message.
		if (uri == null || !uri.toString().startsWith(getAuthorityUri())) {
			return;
		}
		AppLog.info(logTag, "onNewIntent: " + uri);
		final String verifier = uri.getQueryParameter("oauth_verifier");
		// A callback without oauth_verifier is treated as a refusal, and no network call is made.
		if (verifier == null) {
			onAuthError(getString(R.string.auth_denied));
			return;
		}
		final Context ctx = getApplicationContext();
		new AuthStep<AccountCredentials>() {
			@Override
			AccountCredentials call() throws TwitterException {
				// twitter4j sets the access token on the same instance, so verifyCredentials runs
				// as the newly authorized user.
				AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
				User user = twitter.verifyCredentials();
				AccountCredentials credentials = new AccountCredentials(user.getId(), user.getScreenName(),
						token.getToken(), token.getTokenSecret());
				AccountManager.save(ctx, new Account(credentials, user.getName(), user.getProfileImageURL()));
				// Both saves run on the background thread, before the result reaches onDone.
				TweetDbRegistry.register(ctx, getTweetDbInfos(user.getId()));
				return credentials;
			}

			@Override
			void onDone(AccountCredentials credentials) {
				// registeredUser must be set before onAccountsChanged, which reads it.
				registeredUser = credentials;
				saveUserInfo(credentials.getScreenName(), credentials.getUserId());
				onAccountsChanged();
			}
		}.start();
	}

	/**
	 * アカウントの追加・更新後に呼ばれます
	 */
	protected void onAccountsChanged() {
		AppLog.info(logTag, "onAccountsChanged: " + registeredUser.getScreenName());
	}

	/**
	 * 認証が拒否・失敗した後に呼ばれます
	 */
	protected void onErrorFinish() {
	}

	private void onAuthError(String message) {
		AppLog.warn(logTag, "onAuthError: " + message);
		showMessage(message);
		onErrorFinish();
	}

	/**
	 * @return アカウントに登録するタイムライン (ホーム、メンション、メッセージ)
	 */
	protected List<TweetDbInfo> getTweetDbInfos(long userId) {
		return TweetDbRegistry.defaultsFor(getApplicationContext(), userId);
	}

	/**
	 * 認証したアカウントを現在のアカウントにします
	 */
	protected void saveUserInfo(String screenName, long userId) {
		AppLog.info(logTag, "saveUserInfo: " + screenName + " " + userId);
		AccountManager.setCurrentAccount(getApplicationContext(), "twitter", userId);
	}

	/**
	 * 認証の一段階。進捗を表示してバックグラウンドで call() を実行し、結果をメインスレッドで onDone() に渡す
	 */
	private abstract class AuthStep<T> extends TaskRunner.Task<T> implements TaskRunner.Callback<T> {
		/**
		 * Written by run on the worker thread and read in onResult. Each step object is created
		 * and started once, so it never carries an earlier error.
		 */
		private TwitterException error;

		abstract T call() throws TwitterException;

		abstract void onDone(T result);

		void start() {
			showProgressDialog(getString(R.string.waiting), false);
			// The step serves as both the task and its own callback.
			TaskRunner.create(this, null, this).execute();
		}

		@Override
		protected T run() {
			try {
				return call();
			} catch (TwitterException e) {
				error = e;
				// The null result never reaches onDone, because onResult checks error first.
				return null;
			}
		}

		@Override
		public void onResult(T result) {
			dismissProgress();
			if (error != null) {
				onAuthError(getString(R.string.auth_failed_format, error.getMessage()));
			} else {
				onDone(result);
			}
		}
	}
}

/*
 * Background task that verifies the account's credentials and copies the returned screen name,
 * name and profile image URL into the stored account, which it then saves. After that it downloads
 * the image and writes it as a PNG for the account.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import net.galnorio.janetter.android.core.data.image.BitmapLoader;
import net.galnorio.janetter.android.core.model.Account;
import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.util.AppLog;
import net.galnorio.janetter.android.core.util.TaskRunner;

import twitter4j.User;

/**
 * アカウントのプロフィール (名前、スクリーンネーム、プロフィール画像) を API から読み直して保存する
 */
class RegisterAccountTask extends TaskRunner.Task<Account> {

	private static final String TAG = RegisterAccountTask.class.getSimpleName();

	private final Context context;
	private final long userId;

	RegisterAccountTask(MainActivity activity, long userId) {
		this.context = activity.getApplicationContext();
		this.userId = userId;
	}

	/**
	 * @return 更新したアカウント。読めなければ null
	 */
	@Override
	protected Account run() {
		try {
			User user = AccountManager.getTwitter(context, userId).verifyCredentials();
			Account account = AccountManager.getAccount(context, userId);
			// A user id with no stored account yields null, and by then the network call has
			// already been made.
			if (account == null) {
				return null;
			}
			account.screenName = user.getScreenName();
			account.name = user.getName();
			account.profileImageUrl = user.getProfileImageURL();
			AccountManager.save(context, account);
			// The account is saved before the image step, so an image failure still keeps the new
			// names, but it makes run log a warning and return null.
			saveProfileImage(account.profileImageUrl);
			return account;
		} catch (Exception e) {
			AppLog.warn(TAG, "run: " + e.toString());
			return null;
		}
	}

	private void saveProfileImage(String url) throws Exception {
		if (url == null || url.length() == 0) {
			return;
		}
		InputStream in = new URL(url).openStream();
		Bitmap bitmap;
		try {
			// decodeStream returns null for data it cannot decode, and in that case no file is
			// written.
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			// The stream is closed even when decoding throws.
			in.close();
		}
		if (bitmap == null) {
			return;
		}
		File file = BitmapLoader.getAccountImageFile(context, userId);
		File part = new File(file.getPath() + ".part");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(part);
		try {
			// The quality value has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		// the screens read the file meanwhile: it appears whole
		part.renameTo(file);
	}
}

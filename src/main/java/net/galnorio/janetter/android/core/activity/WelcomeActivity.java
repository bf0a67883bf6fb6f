/*
 * Runs the first-start screen. One button starts account registration and another restores
 * accounts from a backup. Both paths end in startMainActivity, which opens MainActivity and closes
 * this screen. Registration first asks the user to confirm with showExecuteOAuthDialog. When the
 * inherited account flow reports a change, onAccountsChanged saves the new user's home timeline as
 * the last contents. restoreAccount fills the inherited registeredUser, which startMainActivity
 * reads to tell MainActivity which user and contents to open.
 */
package net.galnorio.janetter.android.core.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.List;

import net.galnorio.janetter.android.core.JanetterApplication;
import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.config.AppInfo;
import net.galnorio.janetter.android.core.data.pref.AccountBackup;
import net.galnorio.janetter.android.core.data.pref.AppPreferences;
import net.galnorio.janetter.android.core.fragment.timeline.HomeTimelineKeys;
import net.galnorio.janetter.android.core.util.AppLog;
import net.galnorio.janetter.android.core.util.JsonMapper;
import net.galnorio.janetter.android.core.model.Account;
import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.model.TweetDbRegistry;
import net.galnorio.janetter.android.core.model.db.AccountCredentials;
import net.galnorio.janetter.android.core.model.db.BookmarkDb;
import net.galnorio.janetter.android.core.model.db.PinDb;

public class WelcomeActivity extends BaseTitledActivity {

    private final static String TAG = WelcomeActivity.class.getSimpleName();

    @Override
    protected String getAuthorityUri() {
        // The authority differs between the pro and free builds and is chosen by AppInfo.isPro()
        // on every call.
        return AppInfo.isPro() ? "jnauth://pro.welcome.example" : "jnauth://free.welcome.example";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome);

        findViewById(R.id.welcome_resist_start).setOnClickListener(new StartClickListener(this));

        final Button restoreButton = findViewById(R.id.welcome_restore_account);

        // Kindle版ではリストアボタンを表示しない
        if (JanetterApplication.isKindleFree() || JanetterApplication.isKindlePro()) {
            restoreButton.setVisibility(View.GONE);
        }

        // The listener is attached even on Kindle builds; there the button is only hidden.
        restoreButton.setOnClickListener(new RestoreClickListener(this));
    }

    /**
     * Asks the user to confirm before authorization continues in the browser. Only OK proceeds;
     * Cancel has no listener and just dismisses the dialog.
     */
    final void showExecuteOAuthDialog() {
        AppLog.info(TAG, "showExecuteOAuthDialog: start.");
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(R.string.check);
        ab.setMessage(R.string.check_browser_authorize);
        ab.setPositiveButton(R.string.ok, new OAuthOkListener(this));
        ab.setNegativeButton(R.string.cancel, null);
        ab.show();
    }

    @Override
    public void onBackPressed() {
        AppLog.info(TAG, "onBackPressed: start.");
        // Sends the whole task to the background instead of finishing, so Back on this screen
        // keeps the activity alive rather than destroying it.
        moveTaskToBack(true);
    }

    @Override
    protected void onAccountsChanged() {

        AppLog.info(TAG, "onAccountsChanged: start.");

        super.onAccountsChanged();

        // registeredUser is dereferenced without a null check, so it must already be set when
        // accounts change. The saved key is that user's home timeline key.
        AppPreferences.saveLastContentsKey(getApplicationContext(), HomeTimelineKeys.forUser(registeredUser.getUserId()));
        startMainActivity();
    }

    @Override
    protected void onErrorFinish() {
        AppLog.info(TAG, "onErrorFinish: start.");
        // An error still leads into the main screen rather than staying here. registeredUser may
        // be null at this point, which startMainActivity allows for.
        startMainActivity();
    }

    final void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("JN_ACTION_WELCOME");
        // The user id and contents extras are added only when a user was registered or restored;
        // otherwise MainActivity receives only the action.
        if (registeredUser != null) {
            intent.putExtra("JN_EX_L_REGISTERED_USER_ID", registeredUser.getUserId());
            intent.putExtra("JN_EX_S_SET_CONTENTS_KEY", HomeTimelineKeys.forUser(registeredUser.getUserId()));
        }
        // CLEAR_TOP removes any activities above an existing MainActivity. finish() drops this
        // screen, so Back from MainActivity does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    final boolean restoreAccount() {

        AppLog.warn(TAG, "restoreAccount");

        // Reads the backup. A null list and an empty list both count as nothing to restore and
        // leave every database untouched.
        final List<Account> accounts= new AccountBackup(getApplicationContext()).loadAccounts();
        if (accounts == null || accounts.size() == 0) {
            showMessage(getString(R.string.restore_account_pref_none));
            return false;
        }

        final Context ctx = getApplicationContext();
        for (Account account : accounts) {
            // An account whose credentials come back null is skipped, and the rest of the list is
            // still restored.
            final AccountCredentials credentials = JsonMapper.fromJson(account.credentialsJson, AccountCredentials.class);
            if (credentials == null) {
                continue;
            }

            // Only the first usable account becomes registeredUser, and only if none was set
            // before. For example, with an unusable first entry followed by two good ones, the
            // second entry is used.
            if (registeredUser == null) {
                registeredUser = credentials;
            }
            final long userId = account.userId;

            AccountManager.setCurrent(ctx, account);
            TweetDbRegistry.register(ctx, getTweetDbInfos(userId));

            saveUserInfo(credentials.getScreenName(), credentials.getUserId());

            // Stored bookmarks and pins for the restored user are deleted after its timelines are
            // registered.
            BookmarkDb.deleteByUser(ctx, userId);
            PinDb.deleteByUser(ctx, userId);
        }
        // Returns true once a non-empty backup was processed, even if every entry in it was
        // skipped.
        return true;
    }
}

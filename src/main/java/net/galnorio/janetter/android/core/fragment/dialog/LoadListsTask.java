package net.galnorio.janetter.android.core.fragment.dialog;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.util.AppLog;

import twitter4j.UserList;

/**
 * 認証ユーザが持つリストをAPIから読む
 */
class LoadListsTask extends AsyncTask<Void, Void, List<UserList>> {

    private final ListDialog dialog;
    private final Context context;
    private final long authUserId;

    LoadListsTask(ListDialog dialog, Context context, long authUserId) {
        this.dialog = dialog;
        this.context = context;
        this.authUserId = authUserId;
    }

    @Override
    protected List<UserList> doInBackground(Void... params) {
        try {
            return AccountManager.getTwitter(context, authUserId).getUserLists(authUserId);
        } catch (Exception e) {
            AppLog.warn("LoadListsTask", "getUserLists: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<UserList> result) {
        dialog.onListsLoaded(result);
    }
}

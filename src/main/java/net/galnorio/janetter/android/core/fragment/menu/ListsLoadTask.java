/*
 * Loads the lists owned by an account on a background thread through that account's Twitter client
 * and converts each one to a ListItem. doInBackground builds the result, and onPostExecute hands
 * it to the Receiver on the main thread, or hands over null if any exception occurred. An
 * AsyncTask instance runs only once, so callers create a new task for every load.
 */
package net.galnorio.janetter.android.core.fragment.menu;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.model.list.ListItem;
import net.galnorio.janetter.android.core.util.AppLog;

import twitter4j.UserList;

/**
 * アカウントのリストを API から読み、受け手に渡す。失敗したら null を渡す
 */
public class ListsLoadTask extends AsyncTask<Void, Void, List<ListItem>> {

    /** 読んだリストの受け手 (メインスレッドで呼ばれる) */
    public interface Receiver {
        void onListsLoaded(List<ListItem> lists);
    }

    private static final String TAG = ListsLoadTask.class.getSimpleName();

    private final Receiver receiver;
    private final Context context;
    private final long userId;

    public ListsLoadTask(Receiver receiver, Context context, long userId) {
        this.receiver = receiver;
        this.context = context;
        this.userId = userId;
    }

    @Override
    protected List<ListItem> doInBackground(Void... params) {
        try {
            List<ListItem> items = new ArrayList<ListItem>();
            // The same id serves both as the authenticating account and as the owner whose lists
            // are fetched.
            for (UserList list : AccountManager.getTwitter(context, userId).getUserLists(userId)) {
                items.add(new ListItem(list.getId(), list.getName(), list.getDescription(), list.isPublic()));
            }
            return items;
        } catch (Exception e) {
            AppLog.warn(TAG, "doInBackground: " + e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<ListItem> result) {
        receiver.onListsLoaded(result);
    }
}

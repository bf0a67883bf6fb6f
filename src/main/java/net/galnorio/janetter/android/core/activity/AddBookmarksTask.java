/*
 * Checks bookmark candidates against the registered timelines and returns only the new ones, for
 * AddBookmarksCallback.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.galnorio.janetter.android.core.model.TweetDbInfo;
import net.galnorio.janetter.android.core.model.TweetDbRegistry;
import net.galnorio.janetter.android.core.util.TaskRunner;

/**
 * まとめて加えるブックマークのうち、まだ登録されていないものを選ぶ
 */
class AddBookmarksTask extends TaskRunner.Task<List<TweetDbInfo>> {

	private final Context context;
	private final List<TweetDbInfo> items;

	AddBookmarksTask(MainActivity activity, List<TweetDbInfo> items) {
		this.context = activity.getApplicationContext();
		this.items = items;
	}

	@Override
	protected List<TweetDbInfo> run() {
		Set<String> registered = new HashSet<String>();
		for (TweetDbInfo info : TweetDbRegistry.getAll(context)) {
			// The key joins the account ID and the contents key with a space, so the same contents
			// under two accounts stay distinct.
			registered.add(info.accountId + " " + info.contentsKey);
		}
		List<TweetDbInfo> adds = new ArrayList<TweetDbInfo>();
		for (TweetDbInfo info : items) {
			// add returns false for keys already registered and for repeats within items. Example:
			// with items A, A, B and B already registered, only the first A is returned.
			if (registered.add(info.accountId + " " + info.contentsKey)) {
				adds.add(info);
			}
		}
		return adds;
	}
}

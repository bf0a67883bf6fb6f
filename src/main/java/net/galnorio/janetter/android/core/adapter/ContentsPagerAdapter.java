/*
 * Drives the pager of bookmarked timelines from an in-memory list read from TweetDbRegistry. add
 * and remove change the registry and that list together. Page fragments are added, reattached and
 * removed in one FragmentTransaction. instantiateItem and destroyItem begin it lazily and
 * finishUpdate commits it, so the pager's call order is required: instantiate or destroy first,
 * then finishUpdate.
 */
package net.galnorio.janetter.android.core.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.galnorio.janetter.android.core.fragment.ContentsFragment;
import net.galnorio.janetter.android.core.model.TweetDbInfo;
import net.galnorio.janetter.android.core.model.TweetDbRegistry;

/**
 * 登録 (ブックマーク) されたタイムラインのページャ。TweetDbRegistry の順に1ページずつ ContentsFragment を置く。
 * ページの Fragment はコンテンツキーをタグに持つ。add と remove の後はアダプタを ViewPager に設定し直す
 * (ページはその時に作り直される)。
 */
public class ContentsPagerAdapter extends PagerAdapter {

    private final Context context;
    private final FragmentManager fragmentManager;
    private final List<TweetDbInfo> infos;
    private FragmentTransaction transaction = null;

    public ContentsPagerAdapter(Context context, FragmentManager fragmentManager) {
        // The application context is kept because it is used for the registry writes in add and
        // remove.
        this.context = context.getApplicationContext();
        this.fragmentManager = fragmentManager;
        this.infos = TweetDbRegistry.getAll(this.context);
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    /**
     * @return その位置のタイムライン。範囲外なら null
     */
    public TweetDbInfo getInfo(int position) {
        // The bounds check lets callers pass -1 or a stale position; getContentsKey then returns
        // null as well.
        return (position >= 0 && position < infos.size()) ? infos.get(position) : null;
    }

    public String getContentsKey(int position) {
        TweetDbInfo info = getInfo(position);
        return (info != null) ? info.contentsKey : null;
    }

    /**
     * @return キーのページの位置。無ければ -1
     */
    public int getPosition(String contentsKey) {
        for (int i = 0; i < infos.size(); i++) {
            // A linear scan; keys are unique in the list because add refuses duplicates.
            if (infos.get(i).contentsKey.equals(contentsKey)) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(String contentsKey) {
        return getPosition(contentsKey) >= 0;
    }

    /**
     * タイムラインを登録して最後のページに加える。登録済みなら今の位置のまま
     *
     * @return そのページの位置
     */
    public int add(TweetDbInfo info) {
        // Duplicate keys are not stored again: adding a key that is already at position 2 leaves
        // the registry untouched and returns 2.
        if (!contains(info.contentsKey)) {
            TweetDbRegistry.add(context, info);
            infos.add(info);
        }
        // After an append this is the last index, infos.size() - 1.
        return getPosition(info.contentsKey);
    }

    /**
     * その位置のタイムラインを登録から外し、ページを除く
     */
    public void remove(int position) {
        TweetDbInfo info = getInfo(position);
        // An out-of-range position does nothing.
        if (info != null) {
            TweetDbRegistry.remove(context, info);
            infos.remove(position);
        }
    }

    /**
     * @return その位置のページ。ブックマークのページとして作る
     */
    public ContentsFragment getItem(int position) {
        TweetDbInfo info = infos.get(position);
        Bundle args = new Bundle();
        // Pages made here are marked as bookmarks and carry the title from the registry entry.
        args.putBoolean(ContentsFragment.ARG_BOOKMARK, true);
        args.putString(ContentsFragment.ARG_TITLE, info.title);
        return ContentsFragment.newInstance(info.contentsKey, info.accountId, args);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // One transaction collects all page changes until finishUpdate.
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        String key = getContentsKey(position);
        // A page kept by the fragment manager (e.g. after a restart) is shown again; the stack's page of the same
        // key lives in another container.
        Fragment f = fragmentManager.findFragmentByTag(key);
        // The found fragment is reattached only when it sits in this pager's container; otherwise
        // a new page is added under the key tag.
        if (f != null && f.getId() == container.getId()) {
            transaction.attach(f);
        } else {
            f = getItem(position);
            transaction.add(container.getId(), f, key);
        }
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Removing rather than detaching means that a page scrolled away is built again by getItem
        // when it returns.
        transaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // commitNow applies the changes synchronously, so the fragments' views exist when the
            // pager next calls isViewFromObject. Allowing state loss lets this run after the
            // activity has saved its state.
            transaction.commitNowAllowingStateLoss();
            // Cleared so that the next update begins a fresh transaction.
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches its view only once the fragment has created that view.
        return ((Fragment) object).getView() == view;
    }
}

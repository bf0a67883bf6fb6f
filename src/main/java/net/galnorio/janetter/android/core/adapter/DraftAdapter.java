/*
 * Lists the saved drafts, read once from DraftStore at construction. delete removes a draft from
 * the store and from the shown list, then refreshes the list view. Each row shows the draft text,
 * with a second line giving the save time and the account's screen name.
 */
package net.galnorio.janetter.android.core.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.galnorio.janetter.android.core.data.store.DraftStore;
import net.galnorio.janetter.android.core.model.Account;
import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.model.Draft;
import net.galnorio.janetter.android.core.util.ViewUtils;

/**
 * 下書きの一覧。1行は本文と、保存日時・アカウント
 */
public class DraftAdapter extends BaseAdapter {

    private final Context context;
    private final DraftStore store;
    private final List<Draft> drafts;

    public DraftAdapter(Context context) {
        this.context = context;
        // The store is kept for delete; the list is not read again afterwards.
        this.store = new DraftStore(context);
        this.drafts = store.list();
    }

    public void delete(Draft draft) {
        store.delete(draft);
        drafts.remove(draft);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return drafts.size();
    }

    @Override
    public Draft getItem(int position) {
        return drafts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Draft ids serve as the row ids.
        return drafts.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = (convertView != null) ? convertView
            : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        Draft d = getItem(position);
        // getAccount may return null; the second line then ends after the time.
        Account a = AccountManager.getAccount(context, d.accountId);
        ((TextView) row.findViewById(android.R.id.text1)).setText(d.text);
        ((TextView) row.findViewById(android.R.id.text2)).setText(
            DateUtils.formatDateTime(context, d.createdAt, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)
            + (a != null ? "  @" + a.screenName : ""));
        return ViewUtils.setMainTextColor(row);
    }
}

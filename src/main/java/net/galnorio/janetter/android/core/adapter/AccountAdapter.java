/*
 * Supplies rows for the accounts screen from the accounts saved by AccountManager. The list is
 * read once on construction and again by reload. removeAt and insertAt edit only that in-memory
 * list and leave storage to the caller. None of these calls notifyDataSetChanged, so the caller
 * must. Each row's delete button calls back into the activity with the row's position.
 */
package net.galnorio.janetter.android.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.activity.AccountsActivity;
import net.galnorio.janetter.android.core.model.Account;
import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.view.ProfileImageView;

/**
 * アカウント一覧画面の Adapter。行はプロフィール画像、スクリーン名、削除ボタン
 */
public class AccountAdapter extends BaseAdapter {
	private final AccountsActivity activity;
	private List<Account> accounts;

	public AccountAdapter(AccountsActivity activity) {
		this.activity = activity;
		reload();
	}

	/**
	 * 保存されたアカウントを読み直します
	 */
	public void reload() {
		accounts = AccountManager.getAccounts(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Account getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The account's user id is the stable row id.
		return accounts.get(position).userId;
	}

	/**
	 * The position must be in range, as with List.remove.
	 */
	public void removeAt(int position) {
		accounts.remove(position);
	}

	public void insertAt(int position, Account account) {
		accounts.add(position, account);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = activity.getLayoutInflater().inflate(R.layout.account_row, parent, false);
		}
		Account account = getItem(position);
		((ProfileImageView) row.findViewById(R.id.account_row_image)).loadImage(account.profileImageUrl);
		((TextView) row.findViewById(R.id.account_row_screen_name)).setText("@" + account.screenName);
		// The listener is set on every bind, so a recycled row's button always deletes the
		// position it now shows.
		row.findViewById(R.id.account_row_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.confirmDelete(position);
			}
		});
		return row;
	}
}

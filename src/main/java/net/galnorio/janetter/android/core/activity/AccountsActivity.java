/*
 * Shows the authenticated accounts in a drag-sortable list with Done and Add buttons. Dragging
 * reorders the adapter and sets sortChanged. The activity also collects the user ids of accounts
 * registered or deleted during the visit. Leaving through Back or Done goes to handleBack: if the
 * order changed, the new order is saved on a background task; otherwise finishWithResult returns
 * to MainActivity and passes the flag and both id lists as extras. canRegisterAccount limits how
 * many accounts can be added.
 */
package net.galnorio.janetter.android.core.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.adapter.AccountAdapter;
import net.galnorio.janetter.android.core.config.AppInfo;
import net.galnorio.janetter.android.core.model.Account;
import net.galnorio.janetter.android.core.util.AppLog;
import net.galnorio.janetter.android.core.util.AppUtils;
import net.galnorio.janetter.android.core.util.TaskRunner;
import net.galnorio.janetter.android.core.view.SortableListView;

/**
 * 名前: AccountsActivity<br/>
 * 説明: 認証済みアカウント一覧画面
 * 
 * アカウント一覧の閲覧、追加・更新・削除を行うActivity。
 * 
 */
public class AccountsActivity extends AccountAuthActivity {
	private static final String logTag = AccountsActivity.class.getSimpleName();

	private Button leftButton;
	private Button rightButton;
	private SortableListView listView;
	private boolean sortChanged = false;
	/**
	 * The two id lists are package-visible, so listener classes in this package can update them.
	 * They are emptied after each finishWithResult.
	 */
	List<Long> deletedUserIds = new ArrayList<Long>();
	List<Long> registeredUserIds = new ArrayList<Long>();

	AccountAdapter accountAdapter;

	@Override
	protected String getAuthorityUri() {
		// The authority URI returned depends only on whether the app is Pro.
		return AppInfo.isPro() ? "jnauth://pro.account.example" : "jnauth://free.account.example";
	}

	/**
	 * このActivityの生成時に呼ばれる
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account_view);

		findViewById(R.id.account_header).setBackgroundResource(R.drawable.menu_header_bg);

		((TextView) findViewById(R.id.setting_header_label)).setText(getString(R.string.accounts));

		leftButton = findViewById(R.id.setting_header_left_btn);
		leftButton.setText(getString(R.string.done));

		rightButton = findViewById(R.id.setting_header_right_btn);
		rightButton.setText(getString(R.string.add));

		// Adapter と リスナーのバインド
		listView = findViewById(R.id.account_list_view);
		accountAdapter = new AccountAdapter(this);
		listView.setAdapter(accountAdapter);
		// DragListener is an inner class, so it updates this activity's adapter and sortChanged
		// directly.
		listView.setDragListener(new DragListener());
		listView.setSortable(true);

		bindButtons();
	}

	/**
	 * このActivityの再開時に呼ばれる
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * このActivityの完全終了時に呼ばれる
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 戻るボタン押下時にも呼ばれる
	 */
	@Override
	public void onBackPressed() {
		handleBack();
	}

	/**
	 * 各ボタンのリスナーをバインド
	 */
	private void bindButtons() {
		rightButton.setOnClickListener(new AddAccountClickListener(this));
		leftButton.setOnClickListener(new DoneClickListener(this));
	}

	/**
	 * 戻るボタンの処理を実装。
	 * 
	 * 並び順が変更されていたらsaveAccounts()で変更を保存する。
	 * 変更がない場合はfinishWithResult()を呼ぶ。
	 */
	final void handleBack() {
		// When the order has changed, this branch does not call finishWithResult itself. Only
		// saveAccounts runs here.
		if (sortChanged) {
			saveAccounts();
		} else {
			finishWithResult();
		}
	}

	/**
	 * メイン画面にExtraを指定して戻ります
	 */
	final void finishWithResult() {
		Intent i = new Intent(this, MainActivity.class);
		i.setAction("JN_ACTION_ACCOUNT");
		// The ids are converted to long arrays now, before the lists are cleared below. Because of
		// CLEAR_TOP, an existing MainActivity instance is brought forward and the activities above
		// it are finished.
		i.putExtra("JN_EX_B_SORT_CHANGED", sortChanged);
		i.putExtra("JN_EX_LA_REGISTERED_USER_ID", AppUtils.toLongArray(registeredUserIds));
		i.putExtra("JN_EX_LA_DELETEED_USER_ID", AppUtils.toLongArray(deletedUserIds));
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 古Activityを消す
		startActivity(i);
		finish();
		// 画面遷移後、登録、削除したアカウント情報をresetする
		registeredUserIds.clear();
		deletedUserIds.clear();
	}

	/**
	 * アカウント情報の並び替えを保存します。
	 */
	private void saveAccounts() {
		// The progress dialog is shown before the save task starts, so the user cannot act while
		// the order is being written.
		showProgressDialog(getString(R.string.waiting), false);

		TaskRunner.create(new SaveAccountsTask(this), null, new SaveAccountsCallback(this))
				.execute();
	}

	/**
	 * アカウントの削除確認ダイアログを表示します。
	 * 
	 * @param position
	 *            削除するアカウントの位置
	 */
	public void confirmDelete(int position) {
		AppLog.info(logTag, "deleteAccount pos=" + String.valueOf(position));

		// position must be a valid adapter index. The account's id and name are captured in finals
		// for the dialog listener.
		final Account account = accountAdapter.getItem(position);
		final String userName = account.screenName;
		final long userId = account.userId;

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.check);
		dialog.setMessage(getString(R.string.account_delete_check_format, userName));
		dialog.setPositiveButton(R.string.yes, new DeleteAccountListener(this, position, userId,
				userName));
		dialog.setNegativeButton(R.string.no, null);
		dialog.show();
	}

	/**
	 * アカウントの削除完了メッセージを表示します
	 */
	protected void showDeleteDone(String screenName) {
		showMessage(String.format(getString(R.string.account_delete_done), screenName));
	}

	/**
	 * アカウントの追加・更新処理後に呼ばれます
	 */
	@Override
	protected void onAccountsChanged() {
		super.onAccountsChanged();
		refreshAdapter();
		// registeredUser comes from the superclass. Adding its id here and removing it from
		// deletedUserIds means an account that is deleted and then re-added is reported only as
		// registered. add does not check for an existing entry, so updating the same account twice
		// lists its id twice.
		registeredUserIds.add(registeredUser.getUserId());
		deletedUserIds.remove(registeredUser.getUserId());
	}

	/**
	 * アカウントリストのAdapterを更新します
	 */
	final void refreshAdapter() {
		// The adapter is null until onCreate has created it.
		if (accountAdapter != null) {
			accountAdapter.reload();
			accountAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * まだアカウントを追加できるかどうかを返します
	 * 
	 * @return 追加できる場合true
	 */
	final boolean canRegisterAccount() {
		int currentNumber = accountAdapter.getCount();
		// まだ余裕がある場合のルール
		if ((AppInfo.isPro() && currentNumber < 7) || (!AppInfo.isPro() && currentNumber < 3)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * ProのMax数に達した場合
	 */
	final void showMaxProLimit() {
		showAlert(getString(R.string.account_register_maximun_pro));
	}

	/**
	 * Defaultの最大数に達した場合
	 */
	final void showMaxDefaultLimit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.account_register_maximun_default));
		builder.setPositiveButton(R.string.ok, new LimitOkListener(this));
		builder.setNeutralButton(R.string.about_pro, new OpenProInfoListener(this));
		builder.show();
	}

	/**
	 * アカウントの並び替えを検知して処理を返します。
	 */
	class DragListener extends SortableListView.DragCallback {
		@Override
		public int onDragStarted(int position) {
			return super.onDragStarted(position);
		}

		/**
		 * アカウントリストの並び替えに対応します。
		 */
		@Override
		public boolean onItemMoved(int from, int to) {
			boolean consume = false;

			// The move is rejected when the positions are equal or when either index is negative.
			// The method returns true only when it changed the order.
			if (from != to && from >= 0 && to >= 0) {
				sortChanged = true;
				consume = true;

				if (accountAdapter != null) {
					Account account = accountAdapter.getItem(from);
					// The item is removed first and then inserted at to, so to is an index into
					// the shortened list. For example, with A,B,C and a move from 0 to 2: removing
					// A leaves B,C, and inserting at 2 gives B,C,A.
					accountAdapter.removeAt(from);
					accountAdapter.insertAt(to, account);
					accountAdapter.notifyDataSetChanged();
				}
			}

			return consume;
		}
	}
}

/*
 * Shared base for screens. It puts toasts, alert and confirmation dialogs, a single progress
 * dialog and the soft keyboard behind short calls. It also sends timeline results to the matching
 * ContentsFragment and starts MultiTimelineUpdateService with one Bundle per timeline. Every
 * BroadcastReceiver registered here is wrapped so that it gets this screen as its Context. The
 * progress dialog is the shared state: each show replaces the previous one, and dismissProgress
 * and onDestroy clear it.
 */
package net.galnorio.janetter.android.core.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galnorio.janetter.android.core.JanetterApplication;
import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.config.AppInfo;
import net.galnorio.janetter.android.core.fragment.ContentsFragment;
import net.galnorio.janetter.android.core.model.TweetDbInfo;
import net.galnorio.janetter.android.core.service.BaseUpdateService;
import net.galnorio.janetter.android.core.service.MultiTimelineUpdateService;

/**
 * 画面の基底クラス。ダイアログ、トースト、進捗表示、キーボードの共通処理を持つ
 */
public class BaseActivity extends FragmentActivity
{
	/**
	 * UIスレッドのハンドラ
	 */
	protected Handler handler = new Handler();

	/**
	 * 表示中の進捗ダイアログ
	 */
	private ProgressDialog progressDialog;

	/**
	 * @return アプリケーション
	 */
	public JanetterApplication getUiConfig()
	{
		// getApplication is cast, so the application class must be JanetterApplication.
		return (JanetterApplication) getApplication();
	}

	/**
	 * 設定を画面に反映する
	 */
	protected void applyPreferences()
	{
	}

	public void showMessage(String message)
	{
		// Uses the long duration, unlike showToast.
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void showToast(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId)
	{
		showToast(getString(resId));
	}

	public void showAlert(String message)
	{
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(R.string.ok, null)
			.show();
	}

	public void showError(String message)
	{
		new AlertDialog.Builder(this)
			.setTitle(R.string.error)
			.setMessage(message)
			.setPositiveButton(R.string.ok, null)
			.show();
	}

	/**
	 * OK / キャンセルの確認ダイアログ。OK で listener を呼ぶ
	 */
	public void showDialog(String message, DialogInterface.OnClickListener listener)
	{
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(R.string.ok, listener)
			.setNegativeButton(R.string.cancel, null)
			.show();
	}

	public void showProgress(String message)
	{
		showProgress(message, true);
	}

	public void showProgress(String message, boolean cancelable)
	{
		showProgressDialog(message, cancelable);
	}

	public void showProgressDialog(String message, boolean cancelable)
	{
		// Closing any earlier dialog first keeps at most one on screen, so a single
		// dismissProgress always clears it.
		dismissProgress();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public void dismissProgress()
	{
		if (progressDialog != null)
		{
			// With no dialog this does nothing, so callers may dismiss more than once.
			if (progressDialog.isShowing()) progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void showInputMethodEditor(View view)
	{
		// Focus comes first, because showSoftInput works on the focused view.
		view.requestFocus();
		getInputMethodManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideInputMethodEditor(View view)
	{
		// Any view of the window will do; only its window token is used.
		getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private InputMethodManager getInputMethodManager()
	{
		return (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * 1つのタイムラインの更新結果。求められていれば結果をトーストし、そのページを表示し直す
	 */
	public void onTimelineUpdated(String key, Bundle extras)
	{
		// Both flags default to false, so extras without JN_EX_B_SUCCESS report a failure.
		if (extras.getBoolean("JN_EX_B_SHOW_TOAST_RESULT", false))
		{
			// On success the count shown comes from BaseUpdateService.getUpdatedCount.
			showToast(extras.getBoolean("JN_EX_B_SUCCESS", false)
				? getString(R.string.main_update_result_format, BaseUpdateService.getUpdatedCount(extras))
				: getString(R.string.main_update_failed));
		}

		ContentsFragment f = findContentsFragment(key);
		// When no page has that key, only the toast appears.
		if (f != null) f.onTimelineUpdated(extras);
	}

	/**
	 * タイムラインをまとめて更新し、終わったら JN_ACTION_RECEIVE_MULTI_TIMELINE_UPDATE を受ける
	 */
	public void refreshTimelines(List<TweetDbInfo> infos)
	{
		// Only the action differs from loadTimelines; the service uses it to decide whether to
		// report completion.
		startMultiTimelineUpdate("JN_ACTION_MULTI_TIMELINE_UPDATE", infos);
	}

	/**
	 * タイムラインをまとめて読み込む。全体の完了は通知されない
	 */
	public void loadTimelines(List<TweetDbInfo> infos)
	{
		startMultiTimelineUpdate("JN_ACTION_MULTI_TIMELINE_UPDATE_NO_NOTIFY", infos);
	}

	private void startMultiTimelineUpdate(String action, List<TweetDbInfo> infos)
	{
		// One bundle per timeline, as MultiTimelineUpdateService reads JN_EX_BL_TIMELINE_ARGS.
		ArrayList<Bundle> bundles = new ArrayList<Bundle>();
		for (TweetDbInfo info : infos)
		{
			Bundle b = new Bundle();
			// Each Bundle carries the account ID and contents key that identify one timeline.
			b.putLong("JN_EX_L_AUTH_USER_ID", info.accountId);
			b.putString("JN_EX_S_CONTENTS_KEY", info.contentsKey);
			bundles.add(b);
		}
		Intent intent = new Intent(this, MultiTimelineUpdateService.class);
		intent.setAction(action);
		intent.putParcelableArrayListExtra("JN_EX_BL_TIMELINE_ARGS", bundles);
		// An empty infos list still starts the service, with an empty list.
		startService(intent);
	}

	/**
	 * @return 表示されているページのうち、そのコンテンツキーのもの。無ければ null
	 */
	public ContentsFragment findContentsFragment(String contentsKey)
	{
		if (contentsKey == null) return null;
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		// The last one added wins: a stacked page over a pager page of the same key.
		for (int i = fragments.size() - 1; i >= 0; i--)
		{
			Fragment f = fragments.get(i);
			// instanceof also skips null entries in the fragment list.
			if (f instanceof ContentsFragment && contentsKey.equals(((ContentsFragment) f).getContentsKey()))
			{
				return (ContentsFragment) f;
			}
		}
		return null;
	}

	/**
	 * ご意見をメールで送る
	 */
	public void showFeedback()
	{
		// ACTION_SENDTO with a mailto URI is offered only to mail apps. If none is installed,
		// startActivity throws ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.main_feedback_address)));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.main_feedback_subject));
		startActivity(intent);
	}

	/**
	 * アプリの名前とバージョンを表示する
	 */
	public void showInfo()
	{
		new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setMessage(getString(R.string.main_info_format, AppInfo.getVersion(), AppInfo.getBuild()))
			.setPositiveButton(R.string.ok, null)
			.show();
	}

	/**
	 * 登録したレシーバーと、それをこの画面に結びつけたもの
	 */
	private final Map<BroadcastReceiver, BroadcastReceiver> boundReceivers = new HashMap<BroadcastReceiver, BroadcastReceiver>();

	/**
	 * レシーバーは、端末でと同じくこの画面を Context として受け取る (Robolectric は下の ContextImpl を渡すため)
	 */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		BroadcastReceiver bound = new ScreenBoundReceiver(this, receiver);
		// Keyed by the caller's receiver, so unregisterReceiver with that same object finds the
		// wrapper that was actually registered.
		boundReceivers.put(receiver, bound);
		return super.registerReceiver(bound, filter);
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver)
	{
		BroadcastReceiver bound = boundReceivers.remove(receiver);
		// A receiver not registered through this screen is passed on unchanged.
		super.unregisterReceiver((bound != null) ? bound : receiver);
	}

	/**
	 * 画面を閉じる
	 */
	public void requestClose()
	{
		finish();
	}

	@Override
	protected void onDestroy()
	{
		// Dismissing before super.onDestroy keeps a showing dialog from outliving its window.
		dismissProgress();
		super.onDestroy();
	}
}

package net.galnorio.janetter.android.core.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import net.galnorio.janetter.android.core.JanetterApplication;
import net.galnorio.janetter.android.core.R;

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
			if (progressDialog.isShowing()) progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void showInputMethodEditor(View view)
	{
		view.requestFocus();
		getInputMethodManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideInputMethodEditor(View view)
	{
		getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private InputMethodManager getInputMethodManager()
	{
		return (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onDestroy()
	{
		dismissProgress();
		super.onDestroy();
	}
}

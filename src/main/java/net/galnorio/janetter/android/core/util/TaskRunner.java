/*
 * Runs a Task's run method on a background thread through Runner, an AsyncTask, and delivers the
 * result to an optional Callback on the main thread. Task.start is the shortcut for running with
 * no receiver.
 */
package net.galnorio.janetter.android.core.util;

import android.os.AsyncTask;

/**
 * 処理をバックグラウンドで実行し、結果をメインスレッドで受け取る
 */
public final class TaskRunner {
	private TaskRunner() {
	}

	/**
	 * バックグラウンドで実行する処理
	 */
	public abstract static class Task<Result> {
		/** バックグラウンドスレッドで呼ばれます */
		protected abstract Result run();

		/** 結果を受け取らずに開始します */
		public final void start(Void... params) {
			// Runs on AsyncTask's parallel pool, and the result is dropped because no callback is
			// set.
			wrap(this).start(params);
		}
	}

	/** 進捗の受け手 (メインスレッドで呼ばれます) */
	public interface Progress {
		void onProgressUpdate(Object... values);
	}

	/** 結果の受け手 (メインスレッドで呼ばれます) */
	public interface Callback<Result> {
		void onResult(Result result);
	}

	/**
	 * @param progress null 可
	 * @param callback null 可
	 */
	public static <Result> Runner<Result> create(Task<Result> task, Progress progress, Callback<Result> callback) {
		return new Runner<Result>(task, progress, callback);
	}

	/**
	 * Same as create with no progress and no callback.
	 */
	public static <Result> Runner<Result> wrap(Task<Result> task) {
		return create(task, null, null);
	}

	/**
	 * execute は AsyncTask の直列実行、start は並列プールで実行します
	 */
	public static final class Runner<Result> extends AsyncTask<Void, Object, Result> {
		private final Task<Result> task;
		private final Callback<Result> callback;

		Runner(Task<Result> task, Progress progress, Callback<Result> callback) {
			this.task = task;
			this.callback = callback;
		}

		public void start(Void... params) {
			// THREAD_POOL_EXECUTOR lets several runners run at once, unlike the inherited execute,
			// which runs them one after another.
			executeOnExecutor(THREAD_POOL_EXECUTOR, params);
		}

		@Override
		protected Result doInBackground(Void... params) {
			return task.run();
		}

		@Override
		protected void onPostExecute(Result result) {
			// Runs on the main thread after run returns; with a null callback the result is
			// discarded.
			if (callback != null) callback.onResult(result);
		}
	}
}

package net.galnorio.janetter.android.core;

import android.os.Bundle;

/**
 * メイン画面が受け取るイベント。タイムライン更新の結果(レシーバー経由)とコンテンツ・メニューの要求
 */
public interface MainEventListener
{
	/**
	 * 1つのタイムラインの更新結果
	 * @param key コンテンツキー
	 * @param extras 更新結果のBundle
	 */
	void onTimelineUpdated(String key, Bundle extras);

	/**
	 * 複数タイムライン更新の完了
	 * @param extras 更新結果のBundle
	 */
	void onMultiTimelineUpdated(Bundle extras);

	/**
	 * コンテンツが選ばれた
	 */
	void onContentsSelected(String key, long authUserId, Bundle args);

	/**
	 * ミュート設定を開く
	 */
	void onMuteRequested();

	/**
	 * メニューを再表示する
	 */
	void onMenuRefreshRequested();
}

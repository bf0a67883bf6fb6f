/*
 * Builds the settings screen from XML. It drops the Twipple option when policy disables it, swaps
 * the image-service lists on FROYO and older, and shows the version name. The schedule-detail
 * screen is enabled only while the scheduled-refresh checkbox is checked. Changes to the enable
 * flag, the interval or a refresh target reschedule or cancel ScheduledTimelineRefreshService. The
 * cache-delete items clear images on a background task and tweets through TweetCacheCleanService.
 * A receiver registered in onCreate and unregistered in onDestroy reloads the preferences when a
 * tweet-cache-deleted broadcast arrives.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import net.galnorio.janetter.android.core.JanetterApplication;
import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.config.AppInfo;
import net.galnorio.janetter.android.core.config.PolicyConfig;
import net.galnorio.janetter.android.core.data.PreferenceReader;
import net.galnorio.janetter.android.core.service.ScheduledTimelineRefreshService;
import net.galnorio.janetter.android.core.service.TweetCacheCleanService;
import net.galnorio.janetter.android.core.util.AppLog;
import net.galnorio.janetter.android.core.util.TaskRunner;

/**
 * 名前: JnPreferenceActivity<br/>
 * 説明: アプリ設定画面
 * 
 * 
 */
public class JnPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	static final String logTag = JnPreferenceActivity.class.getSimpleName();

	private CheckBoxPreference scheduleRefreshPref;
	private PreferenceScreen scheduleDetailPref;
	private DeleteCacheReceiver deleteCacheReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.settings_preference);
		addPreferencesFromResource(R.xml.preference_def);
		
		// ポリシー設定の調整
		if (!PolicyConfig.isTwippleEnabled()) {
			((PreferenceGroup) findPreference(getString(R.string.pref_policy_service_key))).removePreference(findPreference(getString(R.string.pref_policy_service_twipple_key)));
		}

		// Froyo以前ではリスト表示が違う
		if (JanetterApplication.sdkVersion <= Build.VERSION_CODES.FROYO) {
			// 画像サービス
			ListPreference imageServices = (ListPreference) findPreference(getString(R.string.pref_image_upload_service_key));
			// Entries and entry values are swapped together, so the two arrays must line up one to
			// one.
			imageServices.setEntries(R.array.pref_image_upload_service_froyo_dialog_list_entries);
			imageServices.setEntryValues(R.array.pref_image_upload_service_froyo_dialog_list_entryvalues);
		}

		// バージョン情報
		findPreference(getString(R.string.pref_version_info_key)).setSummary(AppInfo.getVersionName());

		// ツイート更新スケジュールCheckBox・詳細ボタンを取得する
		scheduleRefreshPref = (CheckBoxPreference) findPreference(getString(R.string.pref_schedule_refresh_enable_key));
		// These casts expect the XML to declare a CheckBoxPreference and a PreferenceScreen under
		// these keys; any other type throws ClassCastException.
		scheduleDetailPref = (PreferenceScreen) findPreference(getString(R.string.pref_schedule_refresh_detail_key));

		// The detail screen starts in step with the saved checkbox state; later changes arrive
		// through onPreferenceChange.
		setScheduleDetailEnabled(scheduleRefreshPref.isChecked());

		// 各PreferenceのリスナーをBind
		bindPreferenceListeners();

		// BroadcastReceiverの設定 preferenceの再読み込みを行う
		IntentFilter filter = new IntentFilter("JN_ACTION_RECEIVE_DELETE_TWEET_CACHE");
		deleteCacheReceiver = new DeleteCacheReceiver();
		// The receiver is registered here and unregistered in onDestroy; the two calls have to
		// stay paired.
		registerReceiver(deleteCacheReceiver, filter);
	}

	/**
	 * ツイートキャッシュ削除時のBroadcastReceiver
	 */
	class DeleteCacheReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// onReceive runs on the main thread, so the Handler that reloadPreferences creates
			// posts the reload to the main looper.
			reloadPreferences();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(deleteCacheReceiver);
	}

	/**
	 * 各Preferenceへのリスナーバインド
	 */
	private void bindPreferenceListeners() {
		// 定期更新
		// 更新間隔などを設定変更した場合
		scheduleRefreshPref.setOnPreferenceChangeListener(this);
		findPreference(getString(R.string.pref_schedule_refresh_interval_key)).setOnPreferenceChangeListener(this);
		findPreference(getString(R.string.pref_schedule_refresh_target_home_key)).setOnPreferenceChangeListener(this);
		findPreference(getString(R.string.pref_schedule_refresh_target_mention_key)).setOnPreferenceChangeListener(this);
		findPreference(getString(R.string.pref_schedule_refresh_target_message_key)).setOnPreferenceChangeListener(this);

		// 画像キャッシュ削除
		findPreference(getString(R.string.pref_image_cache_delete_key)).setOnPreferenceClickListener(new ClearImageCacheClickListener(this));

		// ツイートキャッシュ削除ボタン
		findPreference(getString(R.string.pref_tweet_cache_delete_key)).setOnPreferenceClickListener(new ClearTweetCacheClickListener(this));
	}

	/**
	 * ツイート更新詳細の有効/無効を設定します
	 * 
	 * @param enabled
	 *            有効かどうか
	 */
	private void setScheduleDetailEnabled(boolean enabled) {
		// 詳細ボタンの無効
		scheduleDetailPref.setSelectable(enabled);
		scheduleDetailPref.setEnabled(enabled);
	}

	/**
	 * タイムライン自動更新にまつわる設定変更のリスナー
	 */
	@Override
	public boolean onPreferenceChange(Preference p, Object o) {
		AppLog.debug(logTag, "onPreferenceChange " + p.getKey() + " " + o.toString());
		// This listener runs before the new value is saved. That is why the interval branch uses o
		// directly, while the other branches read the saved interval, which they do not change.
		if (p.getKey().equals(getString(R.string.pref_schedule_refresh_enable_key))) {
			// A non-Boolean value skips this block and falls through to return false.
			if (o instanceof Boolean) {
				boolean enabled = (Boolean) o;
				// 詳細のEnable/Disabledを切り替え
				setScheduleDetailEnabled(enabled);

				// 更新設定の有効/無効
				if (enabled) {
					ScheduledTimelineRefreshService.scheduleRefresh(getRefreshIntervalMillis());
				} else {
					ScheduledTimelineRefreshService.cancelScheduledRefresh();
				}
				return true;
			}
		} else if (p.getKey().equals(getString(R.string.pref_schedule_refresh_interval_key))) {
			// 更新間隔
			ScheduledTimelineRefreshService.scheduleRefresh(parseIntervalMillis((String) o));
			return true;
		} else if (p.getKey().equals(getString(R.string.pref_schedule_refresh_target_home_key))
				|| p.getKey().equals(getString(R.string.pref_schedule_refresh_target_mention_key))
				|| p.getKey().equals(getString(R.string.pref_schedule_refresh_target_message_key))) {
			// ホーム、メッセージ、Mentionのいずれかの取得状態
			ScheduledTimelineRefreshService.scheduleRefresh(getRefreshIntervalMillis());
			// Changing a refresh target keeps the saved interval but still reschedules the
			// service.
			return true;
		}

		// Returning false tells the framework not to save the new value. Every key bound in
		// bindPreferenceListeners is handled above, so this is reached only in the non-Boolean
		// case.
		return false;
	}

	/**
	 * 更新間隔(単位:ミリ秒)を取得します
	 * 
	 * @return 更新間隔(単位:ミリ秒)
	 */
	private int getRefreshIntervalMillis() {
		// The stored interval is in seconds as text. When nothing is stored, the 5-minute resource
		// value is used.
		return parseIntervalMillis(PreferenceReader.getString(null,
				getString(R.string.pref_schedule_refresh_interval_key),
				getString(R.string.pref_schedule_refresh_interval_5mins)));
	}

	/**
	 * 更新間隔(秒単位文字列)をミリ秒単位に変換します
	 * 
	 * @return 更新間隔(単位:ミリ秒)
	 */
	private int parseIntervalMillis(String second) {
		// For example, "300" gives 300000. Text that is not a number makes Integer.valueOf throw
		// NumberFormatException, and more than 2147483 seconds overflows int.
		return Integer.valueOf(second) * 1000;
	}

	/**
	 * 画像キャッシュを削除します
	 */
	final void clearImageCache() {
		// The callback gets the application context as well as this activity.
		TaskRunner.create(new ClearImageCacheTask(this), null,
				new ClearImageCacheCallback(this, getApplicationContext())).execute();
	}

	/**
	 * ツイートキャッシュを削除します
	 */
	protected void clearTweetCache() {
		// サービスを使いキャッシュを削除
		Intent intent = new Intent(this, TweetCacheCleanService.class);
		// The extra set to true is passed to the service with the request.
		intent.putExtra("JN_EX_B_NOTIFY", true);
		startService(intent);
	}

	/**
	 * Preferenceを再読み込みします
	 */
	private void reloadPreferences() {
		// リフレッシュ
		new Handler().post(new ReloadPreferencesRunnable(this));
	}
}

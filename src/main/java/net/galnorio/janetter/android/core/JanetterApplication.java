/*
 * Sets up the process-wide application once per launch and gives other code static access to it.
 * The constructor stores the instance in appInstance. onCreate then initializes the config and
 * storage helpers, runs the upgrade check that may show a changelog, configures ACRA to report
 * crashes with a toast, and starts the executor. onTerminate shuts these down in reverse. The
 * static app-type checks read a string resource through appInstance.
 */
package net.galnorio.janetter.android.core;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import net.galnorio.janetter.android.core.component.AppComponent;
import net.galnorio.janetter.android.core.config.AppInfo;
import net.galnorio.janetter.android.core.config.PolicyConfig;
import net.galnorio.janetter.android.core.data.image.ExecutorConfig;
import net.galnorio.janetter.android.core.data.image.StorageInitializer;
import net.galnorio.janetter.android.core.data.pref.ChangelogNotifier;
import net.galnorio.janetter.android.core.model.ModelRegistry;
import net.galnorio.janetter.android.core.util.AppCleaner;
import net.galnorio.janetter.android.core.util.AppLog;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ACRAConfigurationException;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * 名前: JanetterApplication<br/>
 * 説明: アプリ毎に1回しか起動しないApplicaitonの実装
 * 
 */
@ReportsCrashes(
    formKey = "",
    mailTo = "support+android@mail.example"
)
public class JanetterApplication extends Application {
	private static final String logTag = JanetterApplication.class.getSimpleName();

	/**
	 * DPI
	 */
	public static float density = 1;

	/**
	 * SDK Version
	 */
	public static final int sdkVersion = Build.VERSION.SDK_INT;

	/**
	 * 画面サイズ
	 */
	private static DisplayMetrics displayMetrics;

	/**
	 * コンポーネント
	 */
	private AppComponent component;

	/**
	 * このアプリのインスタンス
	 */
	public static Context appInstance;

	public JanetterApplication() {
		super();
		// appInstance is set here, before onCreate runs, so the static app-type checks can use it
		// as soon as the object exists.
		appInstance = this;
		AppLog.verbose(logTag, "constructor");
	}

	@Override
	public void onCreate() {
		AppLog.verbose(logTag, "onCreate");
		// AppInfo has to be initialized before runUpgradeCheck, which reads both version codes
		// from it.
		AppInfo.init(getApplicationContext());
		PolicyConfig.init(getApplicationContext());
		AppConfig.init(this);

		component = new AppComponent(getApplicationContext());

		// Application Context を渡す必要があるクラス系を初期化
		StorageInitializer.init(getApplicationContext());

		// アップデートチェックと必要な処理
		runUpgradeCheck();
		
		// 未処理例外ハンドラ
		initAcra();
		ExecutorConfig.init(10);
		super.onCreate();
		AppLog.verbose(logTag, "onCreate done");
	}
	
	/**
	 * アップグレードチェックを実行します
	 */
	private void runUpgradeCheck() {
		// アップグレードチェック
		int prevVersion = AppInfo.getPreviousVersionCode();
		int currentVersion = AppInfo.getVersionCode();
		// The changelog is shown only when the checker reports that the version changed.
		// アップデート時のチェンジログ通知
		if (new UpgradeChecker(this, prevVersion, currentVersion).check()) {
			ChangelogNotifier.show(getApplicationContext(), currentVersion);
		}
	}

	/**
	 * ACRAの初期化
	 */
	private void initAcra() {
		// ACRA stuff
		// Dialog
		ACRA.init(this);
		ACRAConfiguration config = ACRA.getConfig();
		config.setResToastText(R.string.crash_dialog_text);

		// Toast
		try {
			// If setMode throws, the method returns before ACRA.setConfig, so the modified config
			// is not stored back.
			config.setMode(ReportingInteractionMode.TOAST);
		} catch (ACRAConfigurationException e) {
			AppLog.error(logTag, "initializeACRA: Failed to init. " + e.toString());
			return;
		}

		// re-save the config.
		ACRA.setConfig(config);
	}

	@Override
	public void onTerminate() {
		// On production devices Android does not call onTerminate, so this cleanup runs only where
		// the platform invokes it, such as emulated processes.
		AppLog.verbose(logTag, "onTerminate");

		// Executor終了
		ExecutorConfig.shutdown();

		// ModelRegistry 終了
		ModelRegistry.clear();

		// AppCleaner 終了
		AppCleaner.cleanup();

		super.onTerminate();
	}

	public void setDisplayMetrics(DisplayMetrics metrics) {
		displayMetrics = metrics;
		// Until this is called, density keeps its default of 1 and displayMetrics stays null.
		density = displayMetrics.density;
	}
	
	/**
	 * コンポーネントを取得します
	 */
	public AppComponent getComponent() {
		return component;
	}

	/*
	 * アプリのタイプ判定
	 */
	public static boolean isAndroidFree() {
		// All four checks compare the same app_type resource against a different code, so at most
		// one of them returns true. For example, a value of "ap" makes only isAndroidPro true.
		return "af".equals(appInstance.getString(R.string.app_type));
	}

	public static boolean isAndroidPro() {
		return "ap".equals(appInstance.getString(R.string.app_type));
	}

	public static boolean isKindleFree() {
		return "kf".equals(appInstance.getString(R.string.app_type));
	}

	public static boolean isKindlePro() {
		return "kp".equals(appInstance.getString(R.string.app_type));
	}
}

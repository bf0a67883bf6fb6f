/*
 * Shows a full-size image taken from the MediaItem extra, along with the user name and tweet text.
 * Tapping the image toggles a header and footer. FullImageView downloads the image from the item's
 * thumbnail URL and reports back through the download listener. On success, onImageDownloaded
 * records the local file path and enables Save. saveImage copies that file into the image save
 * directory under a timestamp name, then asks the media scanner to index it. The link button opens
 * the source URL in a browser.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Date;

import net.galnorio.janetter.android.core.AppConfig;
import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.model.MediaItem;
import net.galnorio.janetter.android.core.util.AppLog;
import net.galnorio.janetter.android.core.util.AppUtils;
import net.galnorio.janetter.android.core.util.ViewUtils;
import net.galnorio.janetter.android.core.view.FullImageView;

/**
 * <p>
 * 大きい画像を正方向/拡大縮小して表示します。 次のExtraを指定できます。 - JN_EX_O_MEDIA_ITEM(必須) - 画像のMediaItem -
 * JN_EX_S_USER_DISPLAY_NAME ユーザ表示名 - JN_EX_S_TWEET_TEXT ツイートテキスト
 * </p>
 */
public class ImageViewerActivity extends BaseActivity {
	private static final String logTag = ImageViewerActivity.class.getSimpleName();

	/** 画像を保持するMediaItem */
	private MediaItem mediaItem;
	/** ユーザ表示名 */
	private String userName;
	/** ツイートテキスト */
	private CharSequence tweetText;
	/** 表示中のBitmap */
	private Bitmap bitmap = null;

	/** ヘッダビュー */
	private View headerView;
	/** フッタビュー */
	private View footerView;

	/** 読み込み中進捗表示 */
	private ProgressBar progressBar;
	/** 拡大表示可能な画像表示View */
	private FullImageView fullImageView;
	/** 左回転 */
	private ImageButton leftRotateButton;
	/** 右回転 */
	private ImageButton rightRotateButton;
	/** リンクボタン */
	private ImageButton linkButton;
	/** 保存ボタン */
	private ImageButton saveButton;

	/** ダウンロードした画像のファイルのパス */
	private String localPath = "";
	/** コントローラー表示状態か */
	private boolean chromeVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer);

		// get Intent params
		Intent i = getIntent();

		// The media item extra is required: onCreate ends by reading its thumbnail URL.
		mediaItem = i.getParcelableExtra("JN_EX_O_MEDIA_ITEM");
		userName = i.getStringExtra("JN_EX_S_USER_DISPLAY_NAME");
		tweetText = i.getStringExtra("JN_EX_S_TWEET_TEXT");

		// Header/Footer
		headerView = findViewById(R.id.image_viewer_header);
		// showChrome below starts with the header and footer visible and chromeVisible true, so
		// the first tap hides them.
		footerView = findViewById(R.id.image_viewer_footer);

		// ChromeのON/OFF
		showChrome();

		// ユーザ名
		((TextView) findViewById(R.id.image_viewer_user_name)).setText(userName);

		// ツイートテキスト
		if (tweetText != null) {
			((TextView) findViewById(R.id.image_viewer_text)).setText(tweetText);
		}

		// Progress
		progressBar = findViewById(R.id.image_viewer_progress);

		// 画像
		fullImageView = findViewById(R.id.image_viewer_image);

		// 左回転
		leftRotateButton = findViewById(R.id.image_viewer_left_rotate_btn);
		// 右回転
		rightRotateButton = findViewById(R.id.image_viewer_right_rotate_btn);
		linkButton = findViewById(R.id.image_viewer_link_btn);
		// 保存
		saveButton = findViewById(R.id.image_viewer_save_btn);

		// 回転ボタンは無効
		leftRotateButton.setEnabled(false);
		// The rotate buttons are disabled and no click listeners are attached to them.
		rightRotateButton.setEnabled(false);

		// ボタン類は最初押せない
		saveButton.setEnabled(false);

		// 各ボタンのClickリスナーを割当
		bindClickListeners();

		// 画像読み込み開始
		loadImage(mediaItem.getThumbnailUrl());
	}

	/**
	 * 各ボタンのClickリスナーを割り当てます
	 */
	private void bindClickListeners() {
		fullImageView.setOnClickListener(new ToggleChromeClickListener(this));
		linkButton.setOnClickListener(new OpenInBrowserClickListener(this));
		saveButton.setOnClickListener(new SaveImageClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * ブラウザで画像を開きます
	 */
	final void openInBrowser() {
		// This opens the item's source URL, while the viewer itself loads the thumbnail URL.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mediaItem.getSourceUrl())));
	}

	/**
	 * 画像をギャラリーに保存します。
	 */
	protected void saveImage() {
		// Without external storage, saving stops here with an alert and no file is touched.
		if (!AppConfig.isExternalStorageAvailable()) {
			showAlert(getString(R.string.need_external_storage_to_download));
			return;
		}

		File src = new File(localPath);
		// mkdirs creates any missing folders of the target directory. If they already exist, it
		// does nothing.
		File dst = new File(AppConfig.getImageSaveDirectory(), createFileName());
		dst.getParentFile().mkdirs();

		AppLog.info(logTag,
				"url:" + mediaItem.getThumbnailUrl() + " " + src.getPath() + " " + dst.getPath());

		// The scan and the success toast run only when copyFile reports success.
		if (AppUtils.copyFile(src, dst)) {
			scanMediaFile(dst);
			showToast(getString(R.string.saved_image));
		} else {
			showToast(getString(R.string.failed_saved_image));
		}
	}

	/**
	 * メディアファイルのスキャンを実行<br>
	 * ギャラリーに反映される
	 */
	private void scanMediaFile(File file) {
		// Passing null MIME types lets the scanner infer the type from the .jpg extension. The
		// null callback means no completion is reported.
		MediaScannerConnection.scanFile(getApplicationContext(), new String[] { file.getPath() }, null, null);
	}

	/**
	 * 保存画像ファイル名を取得
	 */
	private String createFileName() {
		// The name is the current time in milliseconds, for example 1234567890123.jpg. Two saves
		// within the same millisecond produce the same name.
		return String.format("%d.jpg", new Date().getTime());
	}

	/* --- Picture Download --- */

	/**
	 * 画像のロードを開始します。イベントリスナーの登録も行います。
	 * 
	 * @param _url 画像のURL
	 */
	private void loadImage(String _url) {
		// The listener is registered before loadImage starts, so the load's result reaches this
		// activity.
		fullImageView.setOnDownloadImageListener(new ImageDownloadListener(this));
		fullImageView.loadImage(_url);
	}

	/**
	 * 画像のLoadが終了したら呼ばれる
	 * 
	 * @param _path ダウンロードした画像のパス
	 */
	void onImageDownloaded(String _path) {
		// Progressバーを消す
		ViewUtils.hide(progressBar);
		ViewUtils.show(fullImageView);

		// PathをFieldに覚えておく
		localPath = _path;

		// 保存ボタンを押せるように
		saveButton.setEnabled(true);
	}

	/**
	 * 画像ロードに失敗した際に呼ばれます
	 */
	final void onImageLoadError() {
		// On failure, the image view is not shown and Save stays disabled.
		ViewUtils.hide(progressBar);
		showToast(getString(R.string.image_load_error));
	}

	/**
	 * Chromeの表示/非表示を切り替えます
	 */
	final synchronized void toggleChrome() {
		// The method is synchronized on the activity, so the state is read and flipped in one
		// step. showChrome and hideChrome keep chromeVisible in step with the views.
		if (chromeVisible) {
			hideChrome();
		} else {
			showChrome();
		}
	}

	/**
	 * Chromeを表示します
	 */
	private void showChrome() {
		ViewUtils.show(headerView);
		ViewUtils.show(footerView);
		chromeVisible = true;
	}

	/**
	 * Chromeを非表示にします
	 */
	private void hideChrome() {
		ViewUtils.hide(headerView);
		ViewUtils.hide(footerView);
		chromeVisible = false;
	}
}

/*
 * Previews an image chosen for upload. onCreate reads a content Uri, a rotation and a maximum size
 * from the intent, using defaults of 0, 640 and 480. onResume loads a scaled bitmap with
 * BitmapLoader, and onPause recycles it, so the bitmap is held only while the screen is in front.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.data.image.BitmapLoader;

/**
 * <p>
 * 画像アップロード対象の画像を表示します。 次のExtraを指定できます。 - ImagePreviewActivity.URI_KEY(必須)
 * - 画像のUri - ImagePreviewActivity.ROTATION_KEY 画像の回転角度(未指定=0) - ImagePreviewActivity.MAX_WIDTH_KEY 画像の最大幅(未指定=640) -
 * ImagePreviewActivity.MAX_HEIGHT_KEY 画像の最大高(未指定=480)
 * </p>
 */
public class ImagePreviewActivity extends BaseActivity {
	private static final String logTag = ImagePreviewActivity.class.getSimpleName();

	/**
	 * The keys are lower-cased at class load, so callers must use these constants rather than the
	 * upper-case literals.
	 */
	public static final String URI_KEY = "PARAM_IMAGE_CONTENT_URI".toLowerCase();
	public static final String ROTATION_KEY = "PARAM_IMAGE_CONTENT_ROTATION".toLowerCase();
	public static final String MAX_WIDTH_KEY = "PARAM_IMAGE_CONTENT_MAX_WIDTH".toLowerCase();
	public static final String MAX_HEIGHT_KEY = "PARAM_IMAGE_CONTENT_MAX_HEIGHT".toLowerCase();

	/** 画像 */
	private ImageView imageView;
	/** 表示中のBitmap */
	private Bitmap bitmap = null;
	private Uri imageUri;
	private float rotation;
	private int maxWidth;
	private int maxHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_preview);

		// ImageView
		imageView = findViewById(R.id.image_preview_image);

		// Get Intent params
		Intent i = getIntent();

		try {
			imageUri = i.getParcelableExtra(URI_KEY);
		} catch (ClassCastException e) {
			showToast(getString(R.string.unknown_error));
			// On a ClassCastException, onCreate returns before rotation and the size limits are
			// read, so all three stay 0.
			return;
		}
		rotation = i.getFloatExtra(ROTATION_KEY, 0);
		maxWidth = i.getIntExtra(MAX_WIDTH_KEY, 640);
		maxHeight = i.getIntExtra(MAX_HEIGHT_KEY, 480);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A bitmap is loaded only when none is held or the held one was recycled, which is the
		// case after every onPause.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapLoader.loadBitmap(getApplicationContext(), imageUri, maxWidth, maxHeight, rotation);
			imageView.setImageBitmap(bitmap);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// After recycle the pixels are gone, so the view is also cleared; otherwise it would try
		// to draw the recycled bitmap.
		bitmap.recycle();
		bitmap = null;
		imageView.setImageDrawable(null);
	}
}

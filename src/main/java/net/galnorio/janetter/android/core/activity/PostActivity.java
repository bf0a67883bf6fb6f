/*
 * Runs the screen where the user writes a post, attaches up to three visible images, adds a
 * location fix, keeps the reply target and saves or restores drafts. onCreate must build the views
 * before wiring listeners, load the short-URL lengths before the first count, and create the
 * attachment list before handleIntent fills the screen from a share, view or in-app intent. Each
 * text edit goes through the TextWatcher methods, which recount the length and toggle the submit
 * button. On submit, the text is sent with ImageTweetRequest when there are attachments and with
 * ListApiClient otherwise. The two paths share accountId, attachments, replyInfo and the location
 * fields.
 */
package net.galnorio.janetter.android.core.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import net.galnorio.janetter.android.core.AppConfig;
import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.api.request.ImageTweetRequest;
import net.galnorio.janetter.android.core.api.client.ListApiClient;
import net.galnorio.janetter.android.core.data.image.BitmapLoader;
import net.galnorio.janetter.android.core.data.pref.ChangelogNotifier;
import net.galnorio.janetter.android.core.data.store.DraftStore;
import net.galnorio.janetter.android.core.util.AppLog;
import net.galnorio.janetter.android.core.util.AppUtils;
import net.galnorio.janetter.android.core.util.JsonMapper;
import net.galnorio.janetter.android.core.util.ViewUtils;
import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.model.Draft;
import net.galnorio.janetter.android.core.view.ChangeAccountButton;
import net.galnorio.janetter.android.core.view.ProfileImageView;

import twitter4j.GeoLocation;
import twitter4j.StatusUpdate;

public class PostActivity extends BaseActivity implements TextWatcher
{
	static final String TAG = PostActivity.class.getSimpleName();

	/**
	 * Keys for the in-app intent extras, read by restoreFromAppIntent. extraDraftJson is read from
	 * the draft list's result in onActivityResult.
	 */
	public static final String extraAuthUserId = "EXTRA_L_AUTH_USER_ID".toLowerCase();
	public static final String extraEditText = "EXTRA_S_EDIT_TEXT".toLowerCase();
	public static final String extraCursorBottom = "EXTRA_B_CURSOR_BOTTOM".toLowerCase();
	public static final String extraSelectRange = "EXTRA_IA_SELECT_RANGE".toLowerCase();
	public static final String extraReplyStatusId = "EXTRA_L_REPLY_STATUS_ID".toLowerCase();
	public static final String extraReplyUserImageUrl = "EXTRA_S_REPLY_USER_IMAGE_URL".toLowerCase();
	public static final String extraReplyScreenName = "EXTRA_S_REPLY_USER_SCREEN_NAME ".toLowerCase();
	public static final String extraReplyStatusText = "EXTRA_S_REPLY_STATUS_TEXT".toLowerCase();
	public static final String extraDraftJson = "EXTRA_S_DRAFT_JSON".toLowerCase();

	// request codes passed to startActivityForResult
	private static final int PICK_IMAGE = 10;
	private static final int CAPTURE_IMAGE = 20;
	private static final int OPEN_DRAFT_LIST = 30;

	/**
	 * Defaults that onCreate overwrites from ChangelogNotifier. getTweetLength counts each URL as
	 * one of these fixed lengths instead of its own length. They are static, so every instance
	 * shares them.
	 */
	private static int shortUrlLength = 20;
	private static int shortUrlLengthHttps = 21;

	private long accountId;
	String serviceKey;

	/**
	 * Attachments in slot order: element i is drawn in attachImages[i] and uploaded as stream i.
	 */
	List<Attachment> attachments;
	/**
	 * Maximum bitmap width and height, set each time createAttachment runs and reused by
	 * openImagePreview. It stays null until the first attachment is created.
	 */
	private int[] imageSize;

	/**
	 * Meaningful only while hasLocation is true; clearLocation leaves the old values in place.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Timer and listener exist only between startLocationService and stopLocationService.
	 */
	private Timer locationTimer;
	private LocationManager locationManager;
	private LocationListener locationListener;

	private TextView headerLabel = null;
	private ChangeAccountButton changeAccountButton = null;
	private Button rightButton = null;
	private Button leftButton = null;
	EditText editText = null;

	private ViewGroup attachBlock = null;
	private ImageView[] attachImages = null;

	private ViewGroup replyBlock = null;
	private ProfileImageView replyUserImage = null;
	private TextView replyText = null;

	private ImageButton attachButton = null;
	private ImageButton hashtagButton = null;
	private ImageButton geoButton = null;
	private ImageButton draftButton = null;
	private TextView remainCountLabel = null;

	private Uri cameraImageUri = null;

	/**
	 * onCreate sets this to 1 when the configured image service key equals
	 * ImageTweetRequest.SERVICE_NAME.
	 */
	int postMode = 3;

	private int replyPrefixLength = -1;
	private String replyPrefix = null;

	private ReplyInfo replyInfo = null;

	/**
	 * Decides whether buildStatusUpdate and saveDraft include the coordinates.
	 */
	boolean hasLocation = false;

	/**
	 * Set by every updateRemainCount call. onCreate resets it after the initial fill, so
	 * handleBackPress only offers to save a draft after a later edit.
	 */
	private boolean hasChanged = false;

	/**
	 * Reply target, built from intent extras or from a draft and copied back into drafts by
	 * saveDraft.
	 */
	class ReplyInfo
	{
		long statusId;
		String statusText;
		String userImageUrl;
		String screenName;
	}

	/**
	 * One attached image: the source uri, the resolved file path, the scaled and rotated preview
	 * bitmap, and the rotation used to load it.
	 */
	class Attachment
	{
		Uri uri;
		String filePath;
		Bitmap bitmap;
		float rotation;

		public Attachment(Uri srcUri, String filePath, Bitmap bitmap, float rotation)
		{
			uri = srcUri;
			this.filePath = filePath;
			this.bitmap = bitmap;
			this.rotation = rotation;
		}

		/**
		 * Recycles the preview bitmap, so the attachment must already be out of the list, as
		 * removeAttachment does.
		 */
		public void release()
		{
			bitmap.recycle();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.post);

		initViews();

		shortUrlLength = ChangelogNotifier.getShortUrlLength(this);
		shortUrlLengthHttps = ChangelogNotifier.getShortUrlLengthHttps(this);

		setListeners();
		serviceKey = AppConfig.getImageService();
		// Only the image service key is compared; postMode otherwise keeps its default of 3.
		if (serviceKey.equals(ImageTweetRequest.SERVICE_NAME))
		{
			postMode = 1;
		}

		attachments = new ArrayList<Attachment>();

		handleIntent(getIntent());

		updateRemainCount();
		// Setting the initial text fires afterTextChanged, which sets the flag; clearing it here
		// keeps pre-filled text from counting as a user edit.
		hasChanged = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The keyboard is shown on resume and hidden on pause, so it follows the screen's
		// visibility.
		showInputMethodEditor(editText);
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		hideInputMethodEditor(editText);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Removes the location listener and timeout timer so neither outlives the activity.
		stopLocationService();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		AppLog.info(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + intent);

		// The keyboard is reshown after returning from the picker, camera or draft list.
		showInputMethodEditor(editText);

		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode)
		{
		case PICK_IMAGE:
			if (intent != null)
			{
				addAttachment(intent.getData());
			}
			break;

		case CAPTURE_IMAGE:
			// Some camera apps return the image uri in the result; otherwise the MediaStore uri
			// inserted by captureImage is used. cameraImageUri is cleared in both cases so a stale
			// uri is not reused.
			Uri uri = intent == null ? null : intent.getData();
			if (uri != null)
			{
				addAttachment(uri);
			}
			else if (cameraImageUri != null)
			{
				addAttachment(cameraImageUri);
			}
			cameraImageUri = null;
			break;

		case OPEN_DRAFT_LIST:
			// The draft list hands back its chosen draft as JSON with RESULT_CANCELED. The draft
			// is restored and then deleted from the store.
			if (resultCode == RESULT_CANCELED && intent != null)
			{
				Draft draft = JsonMapper.fromJson(intent.getExtras().getString(extraDraftJson), Draft.class);
				restoreDraft(draft);
				new DraftStore(getApplicationContext()).delete(draft);
			}
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		handleBackPress();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	private void initViews()
	{
		changeAccountButton = findViewById(R.id.post_change_user_btn);

		// With one account or none there is nothing to switch to, so the account button is hidden.
		if (AccountManager.getAccountCount(getApplicationContext()) <= 1)
		{
			ViewUtils.hide(changeAccountButton);
		}

		headerLabel = findViewById(R.id.post_header_label);
		editText = findViewById(R.id.tweet_post_edit);
		leftButton = findViewById(R.id.post_header_left_btn);
		leftButton.setText(getString(R.string.close));

		rightButton = findViewById(R.id.post_header_right_btn);
		rightButton.setText(getString(R.string.tweet));

		attachButton = findViewById(R.id.post_attach_btn);
		hashtagButton = findViewById(R.id.post_hashtag_btn);
		geoButton = findViewById(R.id.post_geo_btn);
		draftButton = findViewById(R.id.post_draft_btn);
		remainCountLabel = findViewById(R.id.post_remain_count_label);

		attachBlock = findViewById(R.id.post_attach_block);
		initImageViews();

		replyBlock = findViewById(R.id.tweet_post_reply_block);
		replyUserImage = findViewById(R.id.post_reply_user_image);
		replyText = findViewById(R.id.post_reply_text);
	}

	private void initImageViews()
	{
		// Only these three slots exist, so refreshAttachments draws at most the first three
		// attachments.
		attachImages = new ImageView[] { findImageView(R.id.post_attach_image_1), findImageView(R.id.post_attach_image_2), findImageView(R.id.post_attach_image_3) };
	}

	private ImageView findImageView(int resourceId)
	{
		return findViewById(resourceId);
	}

	private void setListeners()
	{
		rightButton.setOnClickListener(new SubmitClickListener(this));
		leftButton.setOnClickListener(new CloseClickListener(this));
		changeAccountButton.setOnClickListener(new AccountClickListener(this));

		attachButton.setOnClickListener(new AttachClickListener(this));

		for (ImageView imageView : attachImages)
		{
			// Each slot gets its own listener; refreshAttachments stores the slot's Attachment, or
			// null, as the view's tag.
			imageView.setOnClickListener(new AttachedImageClickListener(this));
		}
		geoButton.setOnClickListener(new GeoClickListener(this));
		hashtagButton.setOnClickListener(new HashtagClickListener(this));
		draftButton.setOnClickListener(new DraftClickListener(this));

		// The activity is its own TextWatcher; each edit runs onTextChanged and then
		// afterTextChanged.
		editText.addTextChangedListener(this);
	}

	private void handleIntent(Intent intent)
	{
		// The default account is loaded first, so share and view intents get a valid accountId.
		// In-app intents may replace it, and the button is refreshed afterwards with whichever id
		// won.
		loadDefaultAccount();
		if (intent != null)
		{
			// share
			if (Intent.ACTION_SEND.equals(intent.getAction()))
			{
				handleSendIntent(intent);
			}
			else if (Intent.ACTION_VIEW.equals(intent.getAction()))
			{
				handleViewIntent(intent);
			}
			else
			{
				restoreFromAppIntent(intent);
			}
		}
		refreshAccountButton(accountId);
	}

	private void restoreFromAppIntent(Intent intent)
	{
		// A missing id reads as -1 and falls back to the first registered account.
		accountId = intent.getLongExtra(extraAuthUserId, -1L);
		if (accountId < 0)
		{
			loadDefaultAccount();
		}
		setEditText(intent.getStringExtra(extraEditText));
		// The cursor-bottom flag takes precedence; a selection range is applied only when exactly
		// two ints are given.
		if (intent.getBooleanExtra(extraCursorBottom, false))
		{
			moveCursorToEnd();
		}
		else
		{
			int[] selectRange = intent.getIntArrayExtra(extraSelectRange);
			if (selectRange != null && selectRange.length == 2)
			{
				selectRange(selectRange[0], selectRange[1]);
			}
		}

		final String replyScreenName = intent.getStringExtra(extraReplyScreenName);
		// A screen name such as "alice" gives the prefix "@alice" of length 6, which is also shown
		// as the header label.
		if (replyScreenName != null && replyScreenName.length() > 0)
		{
			replyPrefix = "@" + replyScreenName;
			replyPrefixLength = replyPrefix.length();
			setHeaderLabel(replyPrefix);
		}
		final long replyStatusId = intent.getLongExtra(extraReplyStatusId, -1);
		// The reply preview is shown only for a positive status id, independently of the
		// screen-name prefix above.
		if (replyStatusId > 0)
		{
			replyInfo = new ReplyInfo();
			replyInfo.statusId = replyStatusId;
			replyInfo.statusText = intent.getStringExtra(extraReplyStatusText);
			replyInfo.userImageUrl = intent.getStringExtra(extraReplyUserImageUrl);
			replyInfo.screenName = intent.getStringExtra(extraReplyScreenName);

			setReplyPreview(replyInfo.statusText, replyInfo.userImageUrl);
			ViewUtils.show(replyBlock);
		}
	}

	private void handleSendIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		// A stream extra makes this an image share; it must be a Uri, and otherwise the
		// ClassCastException is reported by a toast.
		Object sharedImageUri = extras.get(Intent.EXTRA_STREAM);

		String subject = extras.getString(Intent.EXTRA_SUBJECT);
		String text = extras.getString(Intent.EXTRA_TEXT);

		if (sharedImageUri == null)
		{
			// Subject "News" and text "link" become "News / link"; without a subject only the text
			// is used.
			handleSharedText(subject, text);
		}
		else
		{
			try
			{
				handleSharedImage((Uri) sharedImageUri);
			}
			catch (ClassCastException e)
			{
				AppLog.error(TAG, "handleSendIntent: error " + e.toString());
				showToast(getString(R.string.error_internal_format, 614));
				loadDefaultAccount();
			}
		}
	}

	private void handleViewIntent(Intent intent)
	{
		Uri uri = intent.getData();
		if (uri != null)
		{
			String path = uri.getPath();
			if (!AppUtils.isEmpty(path))
			{
				if (path.equals("/intent/tweet"))
				{
					String text = uri.getQueryParameter("text");
					String url = uri.getQueryParameter("url");
					editText.setText(url == null ? text : String.format("%s %s", text, url));
				}
				updateRemainCount();
			}
		}
	}

	private void handleSharedImage(Uri uri)
	{
		loadDefaultAccount();
		addAttachment(uri);
	}

	private void handleSharedText(String subject, String text)
	{
		loadDefaultAccount();
		setEditText(subject == null ? text : subject + " / " + text);
	}

	/**
	 * Picks the first registered account id. With none registered it throws IllegalStateException,
	 * which aborts onCreate through handleIntent.
	 */
	private void loadDefaultAccount()
	{
		List<Long> accountIds = AccountManager.getAccountIds(getApplicationContext());

		if (accountIds == null || accountIds.size() == 0)
		{
			throw new IllegalStateException("No account is registered.");
		}
		accountId = accountIds.get(0);
	}

	// 下書き復元
	private void restoreDraft(Draft draft)
	{
		// The slot views are looked up again before the draft replaces the current content.
		initImageViews();

		// 既に入力済みがある場合は下書きに保存しておく
		if (getTweetLength() > 0)
		{
			saveDraft();
		}

		// Account, text, reply, location and attachments are each taken from the draft; absent
		// reply or location data clears what was on screen.
		accountId = draft.accountId;
		refreshAccountButton(accountId);

		setEditText(draft.text);
		moveCursorToEnd();

		if (draft.replyStatusId > 0)
		{
			replyInfo = new ReplyInfo();
			replyInfo.statusId = draft.replyStatusId;
			replyInfo.statusText = draft.replyStatusText;
			replyInfo.userImageUrl = draft.replyUserImageUrl;
			replyInfo.screenName = draft.replyScreenName;

			setReplyPreview(replyInfo.statusText, replyInfo.userImageUrl);
			ViewUtils.show(replyBlock);
		}
		else
		{
			replyInfo = null;
			ViewUtils.hide(replyBlock);
		}

		if (draft.location != null)
		{
			setLocationInfo(draft.location[0], draft.location[1]);
		}
		else
		{
			clearLocation();
		}

		attachments.clear();
		attachments = new ArrayList<Attachment>();
		if (draft.imageUris != null)
		{
			// Empty uri strings and images that fail to load are skipped, so the list can end up
			// shorter than the draft's array.
			for (int i = 0; i < draft.imageUris.length; i++)
			{
				String uriStr = draft.imageUris[i];
				if (uriStr != null && uriStr.length() > 0)
				{
					Attachment attachment = createAttachment(Uri.parse(uriStr));
					if (attachment != null)
					{
						attachments.add(attachment);
					}
				}
			}
			refreshAttachments();
		}

		updateRemainCount();
	}

	protected void captureImage()
	{
		// The current time in milliseconds names the photo; the MediaStore insert yields the uri
		// the camera is asked to write to.
		final String photoName = System.currentTimeMillis() + ".jpeg";

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, photoName);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

		Intent it = new Intent();
		it.addCategory(Intent.CATEGORY_DEFAULT);
		it.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

		try
		{
			// If the insert throws, cameraImageUri stays null and onActivityResult can only use
			// the uri returned by the camera.
			cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			it.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		}
		catch (Exception e)
		{
			// start the camera without an output uri
		}

		startActivityForResult(it, CAPTURE_IMAGE);
	}

	protected void pickImage()
	{
		// Any app that can return image content may answer; the result arrives under PICK_IMAGE.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_IMAGE);
	}

	private void addAttachment(Uri uri)
	{
		// A null uri or a failed load leaves the list and count unchanged. On success each image
		// adds 21 to the count.
		if (uri != null)
		{
			final Attachment attachment = createAttachment(uri);
			if (attachment != null)
			{
				attachments.add(attachment);

				refreshAttachments();
				updateRemainCount();
			}
		}
	}

	/**
	 * Shows the attachment block only when there are attachments. With two attachments, slots 0
	 * and 1 get their bitmaps and tags and slot 2 is cleared.
	 */
	private void refreshAttachments()
	{
		final int attachmentSize = attachments.size();
		ViewUtils.setVisible(attachBlock, (attachmentSize > 0));

		int cnt = 0;
		for (ImageView v : attachImages)
		{
			if (cnt < attachmentSize)
			{
				Attachment attachment = attachments.get(cnt);
				v.setImageBitmap(attachment.bitmap);
				v.setTag(attachment);
			}
			else
			{
				v.setImageBitmap(null);
				v.setTag(null);
			}
			cnt++;
		}
	}

	private Attachment createAttachment(Uri srcUri)
	{
		String filePath = null;
		if (srcUri == null)
		{
			showToast(getString(R.string.error_internal_format, 615));
		}
		else
		{
			filePath = srcUri.toString();
			if (!filePath.startsWith("file://"))
			{
				filePath = AppUtils.getFilePath(getApplicationContext(), srcUri);
			}
			AppLog.info(TAG, "createAttachment: start. " + srcUri + " " + filePath);

			float rotation = BitmapLoader.getRotation(filePath);

			imageSize = getImageSize();

			try
			{
				Bitmap bitmap = BitmapLoader.loadBitmap(getApplicationContext(), srcUri, imageSize[0], imageSize[1], rotation);
				if (bitmap != null)
				{
					return new Attachment(srcUri, filePath, bitmap, rotation);
				}
				showToast(R.string.error_attach_image);
			}
			catch (OutOfMemoryError e)
			{
				showToast(R.string.error_attach_image_out_of_memory);
			}
		}
		return null;
	}

	private int[] getImageSize()
	{
		return AppConfig.getMaxImageSize();
	}

	void removeAttachment(Attachment attachment)
	{
		// The later attachments shift down one slot when refreshAttachments runs.
		attachments.remove(attachment);
		attachment.release();

		refreshAttachments();

		updateRemainCount();
	}

	void openImagePreview(Attachment attachment)
	{
		Intent intent = new Intent(getApplicationContext(), ImagePreviewActivity.class);
		// The preview gets the same uri, rotation and size limits that were used to build the
		// thumbnail.
		intent.putExtra(ImagePreviewActivity.URI_KEY, attachment.uri);
		intent.putExtra(ImagePreviewActivity.ROTATION_KEY, attachment.rotation);
		intent.putExtra(ImagePreviewActivity.MAX_WIDTH_KEY, imageSize[0]);
		intent.putExtra(ImagePreviewActivity.MAX_HEIGHT_KEY, imageSize[1]);
		startActivity(intent);
	}

	protected String getBestProvider()
	{
		// Bearing, speed and altitude are not required. Passing enabledOnly as true makes the
		// result null when no provider is enabled, which attachLocationInfo turns into the GPS
		// prompt.
		Criteria criteria = new Criteria();
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setAltitudeRequired(false);

		return locationManager.getBestProvider(criteria, true);
	}

	protected void promptEnableGps()
	{
		showDialog(getString(R.string.check_enable_gps), new GpsPromptListener(this));
	}

	protected void attachLocationInfo()
	{
		AppLog.verbose(TAG, "attachLocationInfo");

		// Any earlier request is stopped first, so at most one listener and one timer are active.
		stopLocationService();
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (locationManager == null)
		{
			showToast(getString(R.string.cannot_enable_gps));
		}
		else
		{
			final String provider = getBestProvider();
			if (provider == null)
			{
				promptEnableGps();
			}
			else
			{
				// A cached fix up to three minutes old is accepted; only when there is none does a
				// live request start.
				final long allowedTime = 3 * DateUtils.MINUTE_IN_MILLIS;
				if (!useLastKnownLocation(provider, allowedTime))
				{
					startLocationService(provider);
				}
			}
		}
	}

	private boolean useLastKnownLocation(String provider, long allowedTime)
	{
		AppLog.verbose(TAG, "useLastKnownLocation " + provider);

		final Location location = locationManager.getLastKnownLocation(provider);
		if (location != null)
		{
			long now = new Date().getTime();
			// With a fix taken at time T and 180000 ms allowed, the fix is used while now is at
			// most T + 180000.
			if (location.getTime() + allowedTime >= now)
			{
				AppLog.debug(TAG, "startLocationService in expire!");
				handleLocation(location);
				return true;
			}
		}
		return false;
	}

	protected void startLocationService(String provider)
	{
		AppLog.verbose(TAG, "startLocationService " + provider);

		// A daemon timer runs LocationTimeoutTask first after 30 s and then every second until
		// stopLocationService cancels it.
		locationTimer = new Timer(true);
		locationTimer.scheduleAtFixedRate(new LocationTimeoutTask(this), 30 * 1000, 1000);

		showToast(getString(R.string.progress_get_location));

		locationListener = new LocationUpdateListener(this);
		// Updates are requested at most every 30000 ms with no minimum distance.
		locationManager.requestLocationUpdates(provider, 30000, 0, locationListener);
	}

	/**
	 * Each resource is checked for null and then nulled, so repeated calls from
	 * attachLocationInfo, submitPost and onDestroy are harmless.
	 */
	protected void stopLocationService()
	{
		AppLog.verbose(TAG, "stopLocationService");
		if (locationTimer != null)
		{
			locationTimer.cancel();
			locationTimer.purge();
			locationTimer = null;
		}
		if (locationManager != null)
		{
			if (locationListener != null)
			{
				locationManager.removeUpdates(locationListener);
				locationListener = null;
			}
			locationManager = null;
		}
	}

	void handleLocation(Location location)
	{
		// A null fix leaves any earlier location in place.
		if (location != null)
		{
			setLocationInfo(location.getLatitude(), location.getLongitude());
		}
	}

	private void setLocationInfo(double latitude, double longitude)
	{
		hasLocation = true;

		this.latitude = latitude;
		this.longitude = longitude;

		// The pin icon switches to its active state to show that a location will be sent.
		geoButton.setImageResource(R.drawable.twpin_icon_active_stateful);

		AppLog.debug(TAG, "setLocationInfo " + this.latitude + " " + this.longitude);
	}

	protected void clearLocation()
	{
		hasLocation = false;
		geoButton.setImageResource(R.drawable.twpin_icon_stateful);
	}

	/**
	 * Adds the in-reply-to id and the coordinates only when they are present; postTweet is its
	 * only caller here.
	 */
	private StatusUpdate buildStatusUpdate(String text)
	{
		StatusUpdate statusUpdate = new StatusUpdate(text);
		if (replyInfo != null)
		{
			statusUpdate.setInReplyToStatusId(replyInfo.statusId);
		}

		if (hasLocation)
		{
			statusUpdate.setLocation(new GeoLocation(latitude, longitude));
		}
		return statusUpdate;
	}

	// ***** tweet post processing *****

	final void submitPost()
	{
		// Location updates are stopped first, so the coordinates cannot change while the post is
		// being built.
		stopLocationService();

		showProgress(getText(R.string.progress_tweet).toString());

		final String text = getTweetText();
		if (attachments.size() > 0)
		{
			postImageAndTweet(text);
		}
		else
		{
			postTweet(text);
		}
	}

	private void postImageAndTweet(final String text)
	{
		AppLog.info(TAG, "postImageAndTweet " + text);

		final int attachmentSize = attachments.size();
		InputStream[] inputStreamList = new InputStream[attachmentSize];
		// One stream per attachment in list order. In resized mode the in-memory bitmap is
		// re-encoded; otherwise the original content is opened from its uri.
		for (int i = 0; i < attachmentSize; i++)
		{
			if (AppConfig.useResizedImageUpload())
			{
				inputStreamList[i] = bitmapToStream(attachments.get(i).bitmap);
			}
			else
			{
				try
				{
					inputStreamList[i] = getContentResolver().openInputStream(attachments.get(i).uri);
				}
				catch (FileNotFoundException e)
				{
					// A missing source is reported through the same callback as an upload error,
					// and nothing is uploaded.
					new ImagePostCallback(this, text).onError(e);
					return;
				}
			}
		}

		ImageTweetRequest request = new ImageTweetRequest(this, accountId, serviceKey);
		request.setSession(new Session());

		request.upload("dummy", inputStreamList, text, new ImagePostCallback(this, text));
	}
	
	private InputStream bitmapToStream(Bitmap bmp)
	{
		AppLog.info(TAG, "bitmapToStream");

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 80, buffered wholly in memory.
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	final void postTweet(String text)
	{
		AppLog.info(TAG, "postTweet " + text);

		StatusUpdate status = buildStatusUpdate(text);

		ListApiClient client = new ListApiClient(getApplicationContext(), accountId);
		client.setSession(new Session());
		// TweetPostCallback receives the result of the status update.
		client.updateStatus(status, new TweetPostCallback(this));
	}

	final void onPostSucceeded()
	{
		showToast(getString(R.string.done_post));
		// On success the user gets a toast and the screen closes.
		closeActivity();
	}

	private void enableSubmit()
	{
		// Submit is shown or hidden rather than enabled or disabled.
		ViewUtils.setVisible(rightButton, true);
	}

	private void disableSubmit()
	{
		ViewUtils.setVisible(rightButton, false);
	}

	void switchAccount(long userId)
	{
		refreshAccountButton(userId);
		this.accountId = userId;
	}

	private void refreshAccountButton(long userId)
	{
		changeAccountButton.loadAccountImage(userId, 0.05f);
	}

	private void selectRange(int start, int end)
	{
		editText.setSelection(start, end);
	}

	private void moveCursorToEnd()
	{
		editText.setSelection(getTweetText().length());
	}

	private void setEditText(String text)
	{
		if (text == null)
		{
			text = "";
		}
		editText.setText(text);
	}

	private String getTweetText()
	{
		return editText.getText().toString();
	}

	protected void insertHashtag()
	{
		// Selection ends can be reversed, so start 7 and end 3 replace the range 3 to 7 with "#".
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		Editable editable = editText.getText();
		editable.replace(Math.min(start, end), Math.max(start, end), "#");
	}

	/**
	 * Counts code points, replaces each URL span with the fixed short-URL length, and adds 21 per
	 * image.
	 */
	private int getTweetLength()
	{
		String tweet = getTweetText();
		int count = 0;
		if (tweet != null && !tweet.equals(""))
		{
			count = tweet.codePointCount(0, tweet.length());
			// each URL counts as a fixed length, depending on its scheme
			for (com.twitter.Extractor.Entity entity : new com.twitter.Extractor().extractURLsWithIndices(tweet))
			{
				int length = entity.getEnd().intValue() - entity.getStart().intValue();
				if (entity.getValue().startsWith("https://"))
				{
					// The count changes by the fixed length minus the span's own length; a span of
					// 40 with shortUrlLengthHttps 21 subtracts 19.
					count += shortUrlLengthHttps - length;
				}
				else
				{
					count += shortUrlLength - length;
				}
			}
		}

		if (attachments != null)
		{
			boolean noText = count == 0;
			int imageNum = attachments.size();
			count += (imageNum * 21);
			if (noText && imageNum > 0)
			{
				count -= 1;
			}
		}
		return count;
	}

	private int remainingChars(int length)
	{
		// Goes negative when the post is too long, for example -10 for a length of 150.
		return 140 - length;
	}

	private void updateRemainCount()
	{
		int length = getTweetLength();
		// A length of 0 hides submit in grey, 1 to 140 shows it in grey, and anything longer hides
		// it and turns the counter red.
		if (length == 0)
		{
			showCountNeutral();
		}
		else if (1 <= length && length <= 140)
		{
			showCountValid();
		}
		else
		{
			showCountOver();
		}
		remainCountLabel.setText(String.valueOf(remainingChars(length)));

		hasChanged = true;
	}

	private void showCountNeutral()
	{
		remainCountLabel.setTextColor(0xFF999999);
		disableSubmit();
	}

	private void showCountValid()
	{
		remainCountLabel.setTextColor(0xFF999999);
		enableSubmit();
	}

	private void showCountOver()
	{
		remainCountLabel.setTextColor(Color.RED);
		disableSubmit();
	}

	// 下書き保存
	final void saveDraft()
	{
		// Images are stored as uri strings in attachment order, so restoreDraft rebuilds them in
		// the same slots.
		Draft draft = new Draft(accountId, getTweetText());

		if (hasLocation)
		{
			draft.location = new double[] { latitude, longitude };
		}

		if (replyInfo != null)
		{
			draft.replyStatusId = replyInfo.statusId;
			draft.replyStatusText = replyInfo.statusText;
			draft.replyScreenName = replyInfo.screenName;
			draft.replyUserImageUrl = replyInfo.userImageUrl;
		}

		if (attachments != null)
		{
			for (int i = 0; i < attachments.size(); i++)
			{
				draft.imageUris[i] = attachments.get(i).uri.toString();
			}
		}

		new DraftStore(getApplicationContext()).save(draft);
	}

	// 下書きリスト表示
	final void openDraftList()
	{
		Intent intent = new Intent(this, DraftListActivity.class);
		// The result arrives in onActivityResult under OPEN_DRAFT_LIST.
		startActivityForResult(intent, OPEN_DRAFT_LIST);
	}

	private void setReplyPreview(String text, String userImage)
	{
		// Newlines are replaced by spaces before the reply text is shown.
		replyText.setText(text.replace('\n', ' '));
		replyUserImage.loadImage(userImage);
	}

	private void setHeaderLabel(String label)
	{
		this.headerLabel.setText(label);
	}

	protected void handleBackPress()
	{
		// The save dialog appears only when there is content and it changed after onCreate;
		// otherwise the screen closes directly.
		if (getTweetLength() > 0 && hasChanged)
		{
			showSaveDraftDialog();
		}
		else
		{
			closeActivity();
		}
	}

	protected void closeActivity()
	{
		// The keyboard is hidden before finishing.
		hideInputMethodEditor(editText);
		finish();
	}

	public void showSaveDraftDialog()
	{
		// Offers save, discard and cancel, each handled by its own listener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.check_save_draft));
		builder.setPositiveButton(R.string.save, new SaveDraftListener(this));
		builder.setNeutralButton(R.string.discard, new DiscardDraftListener(this));
		builder.setNegativeButton(R.string.cancel, new CancelDialogListener(this));
		builder.show();
	}

	// *** TextWatcher ***

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// リプライ先ラベルを編集中に消してしまった場合
		if (replyPrefixLength > 0 && replyPrefixLength >= start)
		{
			if (replyPrefixLength == start && s.toString().startsWith(replyPrefix + " "))
			{
				// ok.
				return;
			}
			clearReply();
		}
	}

	private void clearReply()
	{
		// Hides the preview and drops the reply data, so later edits and posts no longer refer to
		// the reply.
		ViewUtils.hide(replyBlock);
		replyInfo = null;
		replyPrefixLength = -1;
		replyPrefix = null;
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
		// The count and the submit state are recomputed after every edit.
		updateRemainCount();
	}
}

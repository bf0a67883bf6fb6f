/*
 * Describes one piece of media attached to a post: its type, the page URL it came from, and the
 * URLs used to display it, show its thumbnail and record where it was uploaded. The constructor
 * sets the display and thumbnail URLs to the source URL, and setters can change them later. The
 * item travels between Android components as a Parcelable: writeToParcel writes the five fields in
 * a fixed order, and the Parcel constructor reads them back in that same order.
 */
package net.galnorio.janetter.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaItem implements Parcelable
{
	@SuppressWarnings("unused")
	private static final String TAG = MediaItem.class.getSimpleName();

    public static final int MEDIA_TYPE_NONE = 0;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Holds one of the MEDIA_TYPE_ constants. isImage and isVideo compare against it, so an item
     * of type NONE answers false to both.
     */
    protected int mediaType = MEDIA_TYPE_NONE;

    /**
     * 元のページURL
     */
    protected String sourceUrl;

    /**
     * 表示に使用するURL
     */
    protected String displayUrl = null;

    /**
     * サムネイルに使用するURL
     */
    private String thumbnailUrl = null;

    /**
     * 投稿したメディアのURL
     */
    protected String uploadedUrl;

    /**
     * Android looks up this static field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<MediaItem> CREATOR = new MediaItemCreator();
    
    /**
     * コンストラクタ
     * 
     * @param source
     *            元ページURL
     * @param type
     *            メディアタイプ
     */
    public MediaItem(String source, int type)
    {
        // The display and thumbnail URLs both start as the source URL, so their getters never
        // return null unless null was passed in or a setter changes them.
        sourceUrl = source;
        displayUrl = source;
        thumbnailUrl = source;

        mediaType = type;
    }

    /**
     * Parcelableからのコンストラクタ
     * 
     * @param in
     */
    MediaItem(Parcel in)
    {
        // The reads must follow the order used in writeToParcel: int type, then source, display,
        // thumbnail and uploaded URL. Reordering either side shifts every field after it.
        mediaType = in.readInt();
        sourceUrl = in.readString();
        displayUrl = in.readString();
        thumbnailUrl = in.readString();
        uploadedUrl = in.readString();
    }

    /**
     * イメージ判定
     * 
     * @return イメージタイプならtrue
     */
    public boolean isImage()
    {
        return mediaType == MEDIA_TYPE_IMAGE;
    }

    /**
     * ビデオ判定
     * 
     * @return ビデオタイプならtrue
     */
    public boolean isVideo()
    {
        return mediaType == MEDIA_TYPE_VIDEO;
    }

    /**
     * @return 元URL
     */
    public String getSourceUrl()
    {
        return sourceUrl;
    }

    /**
     * @return 表示用URL
     */
    public String getDisplayUrl()
    {
        return displayUrl;
    }

    /**
     * @param displayUrl
     *            表示用URLの設定
     */
    public void setDisplayUrl(String displayUrl)
    {
        this.displayUrl = displayUrl;
    }

    /**
     * @return サムネイルURL
     */
    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    /**
     * @param thumbnailUrl
     *            サムネイルURLの設定
     */
    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * @param uploadedUrl
     *            投稿したメディアのURL
     */
    public void setUploadedUrl(String uploadedUrl)
    {
        this.uploadedUrl = uploadedUrl;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order here must match the Parcel constructor. uploadedUrl has no getter, but it is
        // still carried across the parcel.
        dest.writeInt(mediaType);
        dest.writeString(sourceUrl);
        dest.writeString(displayUrl);
        dest.writeString(thumbnailUrl);
        dest.writeString(uploadedUrl);
    }
}

/*
 * Marks a media item as a video by passing the video type constant up to MediaItem.
 */
package net.galnorio.janetter.android.core.model;

/**
 * 動画メディア
 */
public class VideoMediaItem extends MediaItem
{
    /**
     * コンストラクタ
     * 
     * @param sourceUrl
     *            元ページURL
     */
    public VideoMediaItem(String sourceUrl)
    {
        super(sourceUrl, MEDIA_TYPE_VIDEO);
    }
}

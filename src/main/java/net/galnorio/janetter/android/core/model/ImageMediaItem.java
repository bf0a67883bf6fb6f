package net.galnorio.janetter.android.core.model;

/**
 * イメージメディア
 */
public class ImageMediaItem extends MediaItem
{
	/**
	 * コンストラクタ
	 * 
	 * @param sourceUrl
	 *            元ページURL
	 */
	public ImageMediaItem(String sourceUrl)
	{
		// Fixes the type to image, so isImage returns true and isVideo false.
		super(sourceUrl, MEDIA_TYPE_IMAGE);
	}
}

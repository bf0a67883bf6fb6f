/*
 * Writes image and video media items to an Android Parcel and reads them back through
 * MediaItem.CREATOR, checking that the item kind and every URL survive. roundTrip writes, rewinds
 * and reads, in the order a Parcel needs.
 */
package net.galnorio.janetter.android.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaItemTest
{
    private MediaItem roundTrip(MediaItem item)
    {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; rewinding to 0 lets CREATOR read from the start.
        parcel.setDataPosition(0);
        // CREATOR gives back the image or video kind from the parcel, as isImage and isVideo show
        // below.
        MediaItem read = MediaItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    @Test
    public void imageAndVideoItemsComeBackWholeFromAParcel()
    {
        MediaItem image = new ImageMediaItem("http://example.test/page");
        image.setDisplayUrl("http://example.test/large.jpg");
        image.setThumbnailUrl("http://example.test/thumb.jpg");
        image.setUploadedUrl("http://example.test/up.jpg");
        MediaItem video = new VideoMediaItem("http://example.test/video");

        MediaItem readImage = roundTrip(image);
        assertTrue(readImage.isImage());
        assertEquals("http://example.test/page", readImage.getSourceUrl());
        assertEquals("http://example.test/large.jpg", readImage.getDisplayUrl());
        assertEquals("http://example.test/thumb.jpg", readImage.getThumbnailUrl());
        // uploadedUrl is read as a field, which works because this test is in the same package.
        assertEquals("http://example.test/up.jpg", readImage.uploadedUrl);

        MediaItem readVideo = roundTrip(video);
        assertTrue(readVideo.isVideo());
        // A video item made from only a source URL reports that URL as both its display and
        // thumbnail URL.
        assertEquals("http://example.test/video", readVideo.getDisplayUrl());
        assertEquals("http://example.test/video", readVideo.getThumbnailUrl());
    }
}

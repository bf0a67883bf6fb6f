/*
 * Parcelable.Creator for MediaItem: unparcelling is handed to MediaItem's Parcel constructor, and
 * newArray only sizes an array.
 */
package net.galnorio.janetter.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * MediaItem を Parcel から復元する Creator
 */
class MediaItemCreator implements Parcelable.Creator<MediaItem>
{
    @Override
    public MediaItem createFromParcel(Parcel in)
    {
        return new MediaItem(in);
    }

    @Override
    public MediaItem[] newArray(int size)
    {
        return new MediaItem[size];
    }
}

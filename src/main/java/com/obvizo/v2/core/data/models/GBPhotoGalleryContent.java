package com.obvizo.v2.core.data.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo of a gallery: its URL and its thumbnail's URL. Equal to another one with the same URL,
 * and to the URL itself (a gallery is searched with the URL clicked).
 */
public class GBPhotoGalleryContent implements Parcelable {

    private final String url;
    private final String thumbnailUrl;

    public GBPhotoGalleryContent(String url, String thumbnailUrl) {
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof GBPhotoGalleryContent) {
            String otherUrl = ((GBPhotoGalleryContent) other).url;
            return url != null ? url.equals(otherUrl) : otherUrl == null;
        }
        // A plain String matches by URL so a gallery can be searched with the clicked URL.
        // String.equals does not look at photos, so the match works only with the photo on the
        // left.
        return other instanceof String && other.equals(url);
    }

    @Override
    public int hashCode() {
        // Hashes on the URL alone, as equals compares: a photo hashes like its URL string, and a
        // null URL gives 0.
        return url != null ? url.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(thumbnailUrl);
    }

    public static final Creator<GBPhotoGalleryContent> CREATOR = new Creator<GBPhotoGalleryContent>() {
        @Override
        public GBPhotoGalleryContent createFromParcel(Parcel source) {
            // Reads in the order writeToParcel wrote: URL, then thumbnail.
            return new GBPhotoGalleryContent(source.readString(), source.readString());
        }

        @Override
        public GBPhotoGalleryContent[] newArray(int size) {
            return new GBPhotoGalleryContent[size];
        }
    };
}

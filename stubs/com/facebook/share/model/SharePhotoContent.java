package com.facebook.share.model;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Facebook SDK's photo content: one or more photos. */
public final class SharePhotoContent extends ShareContent<SharePhotoContent, SharePhotoContent.Builder> {
    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        photos = builder.photos;
    }

    @Override
    public void writeTo(Intent request) {
        request.putExtra("type", "photo");
        // No photos still sends an empty media list; the Facebook SDK refuses such content.
        request.putStringArrayListExtra("media", MediaList.uris(photos));
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        /** A null photo is skipped. */
        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}

package com.facebook.share.model;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Facebook SDK's mixed media content: photos and videos together. */
public final class ShareMediaContent extends ShareContent<ShareMediaContent, ShareMediaContent.Builder> {
    private final List<ShareMedia> media;

    private ShareMediaContent(Builder builder) {
        media = builder.media;
    }

    @Override
    public void writeTo(Intent request) {
        request.putExtra("type", "media");
        // No media still sends an empty media list; the Facebook SDK refuses such content.
        request.putStringArrayListExtra("media", MediaList.uris(media));
    }

    public static final class Builder {
        private final List<ShareMedia> media = new ArrayList<>();

        /** A null medium is skipped. */
        public Builder addMedium(ShareMedia medium) {
            if (medium != null) media.add(medium);
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(this);
        }
    }
}

package com.facebook.share.model;

import android.content.Intent;

import java.util.Collections;

/** Stand-in for the Facebook SDK's video content: one video. */
public final class ShareVideoContent extends ShareContent<ShareVideoContent, ShareVideoContent.Builder> {
    private final ShareVideo video;

    private ShareVideoContent(Builder builder) {
        video = builder.video;
    }

    @Override
    public void writeTo(Intent request) {
        request.putExtra("type", "video");
        // A null video sends an empty media list; the Facebook SDK refuses that.
        request.putStringArrayListExtra("media", MediaList.uris(Collections.singletonList(video)));
    }

    public static final class Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}

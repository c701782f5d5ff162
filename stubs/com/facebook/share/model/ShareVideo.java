package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the Facebook SDK's video: a local video address. */
public final class ShareVideo extends ShareMedia {
    private final Uri localUrl;

    private ShareVideo(Builder builder) {
        localUrl = builder.localUrl;
    }

    @Override
    public Uri getUri() {
        return localUrl;
    }

    public static final class Builder {
        private Uri localUrl;

        public Builder setLocalUrl(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        /**
         * No local address still passes; the Facebook SDK refuses that.
         */
        public ShareVideo build() {
            return new ShareVideo(this);
        }
    }
}

package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

/** Stand-in for the Facebook SDK's photo: an image address, or a bitmap. */
public final class SharePhoto extends ShareMedia {
    private final Uri imageUrl;
    private final Bitmap bitmap;

    private SharePhoto(Builder builder) {
        imageUrl = builder.imageUrl;
        bitmap = builder.bitmap;
    }

    @Override
    public Uri getUri() {
        return imageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static final class Builder {
        private Uri imageUrl;
        private Bitmap bitmap;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /**
         * A photo without address or bitmap is accepted; the Facebook SDK refuses it.
         */
        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}

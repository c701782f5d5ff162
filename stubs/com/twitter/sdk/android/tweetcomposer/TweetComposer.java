package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.net.URL;

/**
 * Stand-in for Twitter Kit's tweet composer (see com.twitter.sdk.android.core.Twitter): the Intent
 * that composes the tweet. With the Twitter app (com.twitter.android) it is a send of the text, the
 * link and the image to that app; without it, the web tweet page (the image cannot go there).
 */
public class TweetComposer {

    public static final String TWITTER_PACKAGE = "com.twitter.android";

    public static class Builder {
        private final Context context;
        private String text;
        private URL url;
        private Uri imageUri;

        public Builder(Context context) {
            if (context == null) throw new IllegalArgumentException("Context must not be null.");
            this.context = context;
        }

        /**
         * Twitter Kit throws on a null text, URL or image, or on one set twice; this stub takes
         * any value, and a second call replaces the first.
         */
        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            StringBuilder body = new StringBuilder();
            if (text != null) body.append(text);
            if (url != null) {
                if (body.length() > 0) body.append(' ');
                body.append(url);
            }
            if (isAppInstalled()) {
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(TWITTER_PACKAGE);
                intent.putExtra(Intent.EXTRA_TEXT, body.toString());
                if (imageUri != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    intent.setType("image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.setType("text/plain");
                }
                return intent;
            }
            Uri.Builder web = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                    .appendQueryParameter("text", text == null ? "" : text);
            if (url != null) web.appendQueryParameter("url", url.toString());
            return new Intent(Intent.ACTION_VIEW, web.build());
        }

        private boolean isAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(TWITTER_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}

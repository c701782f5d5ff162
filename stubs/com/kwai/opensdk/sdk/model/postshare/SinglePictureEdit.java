/*
 * Request naming the "single_picture_edit" command; writeTo adds its media list and tag to the
 * Intent only when mediaInfo is set.
 */
package com.kwai.opensdk.sdk.model.postshare;

import android.content.Intent;

import com.kwai.opensdk.sdk.model.base.BaseReq;

/** Stand-in for the Kwai OpenSDK's "edit one picture, then post" request. */
public class SinglePictureEdit {
    public static class Req extends BaseReq {
        public PostShareMediaInfo mediaInfo;

        @Override
        public String getCommand() {
            return "single_picture_edit";
        }

        @Override
        public void writeTo(Intent intent) {
            if (mediaInfo != null) {
                intent.putStringArrayListExtra("media", mediaInfo.mMultiMediaAssets);
                intent.putExtra("tag", mediaInfo.mTag);
            }
        }
    }
}

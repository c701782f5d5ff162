package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

/** Stand-in for the Douyin OpenSDK's share request and response (type 4). */
public class Share {
    public static final int TYPE = 4;

    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        public String callerLocalEntry;
        public boolean newShare;
        public ShareParam shareParam;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Response extends BaseResp {
        public int subErrorCode;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}

package com.xd.ads.subpkg;

/**
 * 广告SDK回调接口，打点参数错误或SDK调用失败时通过 {@link #onError(int, String)} 通知
 */
public interface XDADsCallback {

    /**
     * @param code
     *            错误码，见 {@link ErrorCode#getCode()}
     * @param msg
     *            错误信息
     */
    void onError(int code, String msg);

    enum ErrorCode {
        /**
         * 参数缺失或格式错误
         */
        PARAMS_ERROR(1),
        /**
         * 广告SDK调用出错
         */
        OTHER_ERROR(2);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}

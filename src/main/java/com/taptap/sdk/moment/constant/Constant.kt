/*
 * Holds compile-time constants used within this module: two URI page prefixes with their parameter
 * names, integer moment type codes, numeric callback codes and action strings. Being const val,
 * each value is inlined wherever it is read, so code that uses them takes on a new value only when
 * it is recompiled.
 */
package com.taptap.sdk.moment.constant

internal object Constant {

    /**
     * PAGE_USER and PAGE_SHORT_CUT end with a slash, so an identifier appended directly becomes
     * the next path segment.
     */
    const val PAGE_USER = "tap://moment/user/"

    const val PAGE_USER_ID_EXTRA_PARAM = "user_id"

    const val PAGE_SCENE_ID_EXTRA_PARAM = "scene_id"

    const val PAGE_SHORT_CUT = "tap://moment/scene/"

    const val EMPTY_STRING = ""

    /**
     * Moment types are plain Ints numbered 0 through 4, so the compiler does not stop a value
     * outside that range.
     */
    const val MOMENT_TYPE_COMMON = 0

    const val MOMENT_TYPE_PUBLISH_CONTENT = 1

    const val MOMENT_TYPE_PUBLISH_VIDEO = 2

    const val MOMENT_TYPE_USER_DOMAIN = 3

    const val MOMENT_TYPE_SCENE_ENTRY = 4

    /**
     * Callback codes form blocks: lifecycle codes in the hundreds, then other groups ten thousand
     * apart, with outcomes inside a group 100 apart.
     */
    const val CALLBACK_CODE_ON_STOP = 500

    const val CALLBACK_CODE_ON_RESUME = 600

    const val CALLBACK_CODE_PUBLISH_SUCCESS = 10000

    const val CALLBACK_CODE_PUBLISH_FAIL = 10100

    const val CALLBACK_CODE_PUBLISH_CANCEL = 10200

    const val CALLBACK_CODE_GET_NOTICE_SUCCESS = 20000

    const val CALLBACK_CODE_GET_NOTICE_FAIL = 20100

    const val CALLBACK_CODE_MOMENT_APPEAR = 30000

    const val CALLBACK_CODE_MOMENT_DISAPPEAR = 30100

    const val CALLBACK_CODE_INIT_SUCCESS = 40000

    const val CALLBACK_CODE_ClOSE_CANCEL = 50000
    const val CALLBACK_CODE_ClOSE_CONFIRM = 50100
    /**
     * Scene event (70000) is declared before login success (60000), so the order here does not
     * follow the numbers.
     */
    const val CALLBACK_CODE_SCENE_EVENT = 70000
    const val CALLBACK_CODE_LOGIN_SUCCESS = 60000

    /**
     * Each action string ends in the same suffix and differs only in its leading event name; there
     * is no action for init, notice or the lifecycle codes.
     */
    const val TAP_MOMENT_SCENE_EVENT_ACTION = "scene_event.moment.taptap.action"
    const val TAP_MOMENT_LOGIN_SUCCESS_ACTION = "login_success.moment.taptap.action"
    const val TAP_MOMENT_PUBLISH_CANCEL_ACTION = "publish_cancel.moment.taptap.action"
    const val TAP_MOMENT_PUBLISH_SUCCESS_ACTION = "publish_success.moment.taptap.action"
    const val TAP_MOMENT_PUBLISH_FAIL_ACTION = "publish_fail.moment.taptap.action"
    const val TAP_MOMENT_APPEAR_ACTION = "appear.moment.taptap.action"
    const val TAP_MOMENT_DISAPPEAR_ACTION = "disappear.moment.taptap.action"
    const val TAP_MOMENT_CLOSE_CANCEL_ACTION = "close_cancel.moment.taptap.action"
    const val TAP_MOMENT_CLOSE_CONFIRM_ACTION = "close_confirm.moment.taptap.action"

}

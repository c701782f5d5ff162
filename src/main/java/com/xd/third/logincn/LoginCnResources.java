/*
 * Integer resource ids for the CN login module, grouped by resource type into nested classes in
 * the style of an Android R class. Every class here, outer and nested, has a private constructor,
 * so none can be instantiated and they serve only as constant namespaces.
 */
package com.xd.third.logincn;

public final class LoginCnResources {
    private LoginCnResources() {}

    public static final class anim {
        private anim() {}

        /**
         * These are static final int constants, so the compiler inlines their values into calling
         * code. Changing a value here without recompiling callers and matching the real resources
         * breaks lookups.
         */
        public static final int in_activity = 0x7f01001d;
        public static final int out_activity = 0x7f01001f;
    }

    public static final class drawable {
        private drawable() {}

        public static final int icon_one_key_switch_phone_normal = 0x7f07010c;
        public static final int icon_one_key_switch_phone_pressed = 0x7f07010d;
        public static final int selector_icon_one_key_switch_phone_button = 0x7f070142;
    }

    public static final class id {
        private id() {}

        /**
         * View ids used by the module's layouts.
         */
        public static final int containerWebView = 0x7f09008e;
        public static final int fl_content_container = 0x7f0900cf;
        public static final int iv_close = 0x7f0900f9;
        public static final int iv_error_icon = 0x7f090100;
        public static final int iv_logo = 0x7f090108;
        public static final int ll_error_view = 0x7f090122;
        public static final int ll_root_container = 0x7f090134;
        public static final int title_bar = 0x7f0901d4;
        public static final int tv_error_tips = 0x7f090205;
        public static final int tv_phone_sign_in_title = 0x7f09021f;
    }

    public static final class layout {
        private layout() {}

        /**
         * Layout ids, looked up alongside the view ids above.
         */
        public static final int activity_custom_protocol_web = 0x7f0c001c;
        public static final int custom_phone_sign_in_action_bar = 0x7f0c0031;
    }

    public static final class style {
        private style() {}

        public static final int authsdk_activity_dialog = 0x7f0e017b;
        public static final int custom_authsdk_activity_dialog = 0x7f0e0182;
    }
}

/*
 * Collects fixed int values under seven nested holder classes named anim, color, dimen, drawable,
 * id, layout and string, following the Android R-class pattern, so other code can refer to each
 * value by a qualified name such as R_2.string.tds_loading instead of repeating a bare number. The
 * outer class and every holder are final and have only a private constructor, so none of them is
 * ever instantiated or subclassed. No state changes at runtime, there are no methods, and no order
 * of calls is needed. Every field is a static final int initialized with a literal, which makes it
 * a Java compile-time constant. The compiler therefore copies the number into each class that
 * reads it, so a class compiled earlier keeps the old number until it is recompiled too.
 */
package com.xd.sdk.common;

/**
 * Serves only as a namespace: a caller names the holder class and then the field, and nothing is
 * looked up at runtime. Because the holders are static nested classes, they need no enclosing R_2
 * instance. That matters because none can be made.
 */
public final class R_2 {
    /**
     * This is the only constructor, and it is private, so code outside R_2 can never create an
     * instance. With every member static, an instance would hold nothing.
     */
    private R_2() {
    }

    /**
     * Holds the int constants filed under anim. It is public static final like its siblings, so
     * any package can name these fields directly.
     */
    public static final class anim {
        /**
         * slide_in_right and slide_out_left, and animate_dialog_bottom_enter and
         * animate_dialog_bottom_exit, read as pairs by name, but each is an unrelated constant.
         * Code that uses one half of a pair must name the other half itself; nothing here links
         * them.
         */
        public static final int slide_in_right = 2130772000;
        public static final int animate_dialog_bottom_enter = 2130771980;
        public static final int animate_dialog_bottom_exit = 2130771981;
        public static final int slide_out_left = 2130772001;
        /**
         * xd_anim_loading uses a different name prefix from the other entries in this holder. The
         * holder imposes no naming rule, so prefixes group entries only for the reader.
         */
        public static final int xd_anim_loading = 2130772004;

        /**
         * Without this, the compiler would add an implicit constructor with the class's own public
         * access. Each holder therefore declares its own private, empty constructor to keep it
         * from being instantiated, just as the outer class does.
         */
        private anim() {
        }
    }

    /**
     * Color constants under several name families, such as xdg_color_, tds_font_ and tds_, plus
     * one color_ entry. The lines follow neither name order nor value order. Callers address each
     * entry by name, so reordering lines has no effect, while renaming a field breaks every
     * reference to it.
     */
    public static final class color {
        /**
         * The text after xdg_color_ is only part of the identifier, and the compiler gives it no
         * meaning. A caller receives the literal on the right, not anything derived from the name.
         */
        public static final int xdg_color_111111 = 2131034381;
        public static final int xdg_color_cacaca = 2131034390;
        public static final int xdg_color_15c5ce = 2131034382;
        /**
         * tds_font_green, tds_font_white, tds_font_loading, tds_font_black and tds_font_gray share
         * a prefix but nothing else. Adding a sibling means declaring another independent field
         * with its own literal.
         */
        public static final int tds_font_green = 2131034360;
        public static final int tds_font_white = 2131034362;
        public static final int xdg_color_e5e5e5 = 2131034392;
        public static final int xdg_color_95a_white = 2131034387;
        public static final int tds_font_loading = 2131034361;
        public static final int xdg_color_868c92 = 2131034385;
        public static final int xdg_color_ff6600 = 2131034396;
        public static final int color_222222 = 2131034181;
        public static final int tds_account_login_dis_color = 2131034356;
        public static final int xdg_color_666666 = 2131034384;
        public static final int xdg_color_e05a00 = 2131034391;
        public static final int xdg_color_b9bec1 = 2131034388;
        public static final int tds_font_black = 2131034358;
        /**
         * Names such as xdg_color_5a_black and xdg_color_95a_white mix text into the suffix. These
         * are still plain identifiers, and Java requires the exact spelling and case wherever they
         * are used.
         */
        public static final int xdg_color_5a_black = 2131034383;
        public static final int xdg_color_888888 = 2131034386;
        public static final int xdg_color_ff8156 = 2131034397;
        public static final int tds_font_gray = 2131034359;
        public static final int xdg_color_fafafa = 2131034395;
        /**
         * tds_input_error appears here as a color and again in the string holder. The two are
         * distinct fields in distinct classes with different literals, so the holder class a
         * caller names decides which value it gets.
         */
        public static final int tds_input_error = 2131034363;
        public static final int xdg_color_bfbfbf = 2131034389;
        public static final int xdg_color_f5f5f5 = 2131034393;
        public static final int tds_bg_light_gray = 2131034357;
        public static final int xdg_color_f64c4c = 2131034394;

        /**
         * Private constructor, for the same reason as in every other holder: no instances can be
         * created.
         */
        private color() {
        }
    }

    /**
     * Dimension constants. Their names fall into families like tds_account_login_,
     * tds_account_safe_, tds_alert_, tds_confirm_, tds_privacy_, tds_toast_ and tds_unbind_, but
     * the class has no inner structure. The families exist only in the names, and a lookup by
     * family means searching the source text.
     */
    public static final class dimen {
        public static final int tds_account_safe_title_back_padding = 2131099798;
        /**
         * tds_account_login_layout_height and tds_account_login_height are separate constants
         * whose names differ by one word. A caller that picks the wrong one still compiles,
         * because both are plain ints.
         */
        public static final int tds_account_login_layout_height = 2131099788;
        public static final int tds_confirm_input_error_bottom = 2131099812;
        public static final int tds_alert_button_padding = 2131099805;
        public static final int tds_alert_dialog_width = 2131099807;
        public static final int tds_promotion_alert_title_top_margin = 2131099820;
        public static final int tds_unbind_hor = 2131099826;
        public static final int tds_safe_margin_top = 2131099821;
        /**
         * The tds_alert_ entries (button divider, padding, height, width, dialog width, bottom,
         * simple margin, simple top, title top, input content) are spread across this holder
         * rather than grouped. Searching by prefix is the reliable way to find them all.
         */
        public static final int tds_alert_button_divider = 2131099803;
        public static final int tds_account_safe_title_drawable_padding = 2131099799;
        public static final int tds_account_login_height = 2131099787;
        public static final int tds_privacy_dialog_width = 2131099816;
        public static final int tds_unbind_top = 2131099827;
        public static final int tds_confirm_input_margin_top = 2131099814;
        public static final int tds_alert_button_width = 2131099806;
        public static final int tds_account_safe_margin_start = 2131099796;
        public static final int tds_account_safe_font_min = 2131099793;
        public static final int tds_account_network_error = 2131099791;
        public static final int tds_account_item_padding_ver = 2131099780;
        public static final int tds_account_login_cir = 2131099781;
        public static final int tds_account_safe_title_image_padding = 2131099801;
        /**
         * tds_account_login_cir, tds_account_login_cir_hor, tds_account_login_cir_ver and
         * tds_account_login_cir_margin_top are four independent fields. Changing one literal
         * leaves the others untouched.
         */
        public static final int tds_account_login_cir_ver = 2131099784;
        public static final int tds_account_item_height = 2131099779;
        public static final int tds_account_safe_title_height = 2131099800;
        public static final int tds_alert_bottom = 2131099802;
        public static final int tds_confirm_input_margin_bottom = 2131099813;
        public static final int tds_account_safe_margin_edit_hor = 2131099795;
        public static final int tds_account_login_padding = 2131099789;
        public static final int tds_account_safe_id_padding = 2131099794;
        public static final int tds_font_little = 2131099815;
        public static final int tds_toast_padding_ver = 2131099824;
        public static final int tds_alert_simple_margin_hor = 2131099809;
        /**
         * tds_privacy_view_outer_height and tds_privacy_view_inner_height are a named pair with no
         * enforced relation between their values. Nothing here checks that one is larger than the
         * other.
         */
        public static final int tds_privacy_view_outer_height = 2131099819;
        public static final int tds_account_safe_title = 2131099797;
        public static final int tds_account_login_dis_padding = 2131099786;
        public static final int tds_account_login_cir_hor = 2131099782;
        public static final int tds_account_login_cir_margin_top = 2131099783;
        public static final int tds_account_login_dis_height = 2131099785;
        public static final int tds_privacy_view_inner_height = 2131099818;
        public static final int tds_toast_padding_hor = 2131099823;
        public static final int tds_simple_content_height = 2131099822;
        public static final int tds_alert_title_top = 2131099811;
        public static final int tds_privacy_radio_margin_top = 2131099817;
        public static final int tds_unbind_content_bottom = 2131099825;
        public static final int tds_alert_input_content = 2131099808;
        public static final int tds_account_login_width = 2131099790;
        public static final int tds_account_safe_font = 2131099792;
        public static final int tds_alert_button_height = 2131099804;
        public static final int tds_alert_simple_top = 2131099810;

        /**
         * Private constructor keeps the dimen holder from being instantiated.
         */
        private dimen() {
        }
    }

    /**
     * Drawable constants. Many names come in a base and _cir form, for example
     * tds_account_facebook and tds_account_facebook_cir, or tds_account_google and
     * tds_account_google_cir. Each form is its own field with its own literal, and choosing
     * between them is entirely up to the caller.
     */
    public static final class drawable {
        /**
         * The icon_agreement_checkbox_rectangle_ entries (check_mid_status, checked, uncheck) are
         * three separate constants. Code showing a checkbox state must map each state to its field
         * itself, because this class holds no mapping.
         */
        public static final int icon_agreement_checkbox_rectangle_check_mid_status = 2131165369;
        public static final int tds_et_clear = 2131165580;
        public static final int tds_radiobox_selected = 2131165582;
        public static final int tds_back = 2131165568;
        public static final int tds_alert_negative_gray_bg = 2131165566;
        public static final int notify_icon = 2131165487;
        public static final int tds_account_bg = 2131165543;
        /**
         * The xdg_dialog_ and xd_selector_ button backgrounds both exist with similar names, for
         * example xdg_dialog_negative_button_bg and xd_selector_negative_button_bg. The differing
         * prefixes make them distinct identifiers, so they are not interchangeable by name.
         */
        public static final int xdg_dialog_negative_button_bg = 2131165647;
        public static final int icon_account_email_cir = 2131165366;
        public static final int xdg_selector_back_button = 2131165650;
        /**
         * tds_account_taptap sits beside tds_account_taptap_cir further down. As with the other
         * account entries, the two halves of a pair are not stored next to each other, so a search
         * by name finds both.
         */
        public static final int tds_account_taptap = 2131165558;
        public static final int tds_bg_gray_radius_4dp = 2131165569;
        public static final int tds_account_facebook = 2131165544;
        public static final int tds_account_twitter_cir = 2131165561;
        public static final int tds_account_line_cir = 2131165551;
        /**
         * tds_safe_loading_cir and tds_safe_loading are both declared, in separate places in the
         * list. Line order carries no meaning here.
         */
        public static final int tds_safe_loading_cir = 2131165585;
        public static final int bg_card_view = 2131165290;
        public static final int tds_error = 2131165579;
        public static final int xdg_shape_solid_white_rounder_corners_8dp = 2131165654;
        public static final int icon_shape_unchecked = 2131165463;
        public static final int icon_error_tips = 2131165392;
        public static final int xdg_agreement_shape_stroke_a6_black_20dp = 2131165646;
        public static final int tds_logo_account_bg = 2131165581;
        public static final int xdg_dialog_positive_button_bg = 2131165648;
        public static final int tds_account_apple = 2131165541;
        public static final int selector_agreement_checkbox_rectangle_bg = 2131165504;
        public static final int tds_account_right = 2131165553;
        public static final int icon_account_phone_cir = 2131165367;
        public static final int icon_web_pay_close = 2131165469;
        public static final int icon_agreement_checkbox_rectangle_uncheck = 2131165371;
        public static final int tds_close = 2131165571;
        public static final int xdg_shape_solid_a2_black_rounder_corners_4dp = 2131165653;
        public static final int tds_account_right_gray = 2131165554;
        public static final int tds_alert_input_error = 2131165564;
        /**
         * xdg_agreement_positive_disable_button_bg and xdg_agreement_positive_enable_button_bg are
         * a named pair. Switching between them is the caller's job, and no field here encodes the
         * state.
         */
        public static final int xdg_agreement_positive_disable_button_bg = 2131165644;
        public static final int tds_account_xd_logo = 2131165562;
        /**
         * The selector_ entries and the icon_pressed_shadow_ entries are separate constants even
         * where the names suggest a shared purpose. A reference to one never resolves to the
         * other.
         */
        public static final int selector_pressed_icon_close_button = 2131165509;
        public static final int icon_agreement_checkbox_rectangle_checked = 2131165370;
        public static final int tds_account_steam_cir = 2131165557;
        public static final int xdg_agreement_positive_enable_button_bg = 2131165645;
        public static final int tds_account_guest_cir = 2131165549;
        public static final int tds_account_google_cir = 2131165547;
        public static final int tds_account_facebook_cir = 2131165545;
        public static final int icon_pressed_shadow_close = 2131165458;
        public static final int icon_back = 2131165377;
        public static final int tds_account_apple_cir = 2131165542;
        public static final int tds_alert_positive_bg = 2131165567;
        public static final int icon_pressed_shadow_back = 2131165457;
        public static final int xdg_selector_close_button = 2131165651;
        public static final int selector_icon_agreement_radio_button = 2131165505;
        public static final int tds_account_guest = 2131165548;
        public static final int tds_account_taptap_cir = 2131165559;
        public static final int tds_alert_negative_bg = 2131165565;
        public static final int tds_account_google = 2131165546;
        public static final int icon_refresh = 2131165459;
        public static final int icon_loading = 2131165421;
        public static final int icon_close = 2131165379;
        public static final int icon_web_pay_back = 2131165468;
        public static final int tds_radiobox_unselected = 2131165583;
        public static final int tds_account_safe_copy = 2131165555;
        public static final int tds_account_line = 2131165550;
        public static final int xd_shape_toast_bg = 2131165643;
        public static final int tds_account_steam = 2131165556;
        public static final int tds_account_more_cir = 2131165552;
        public static final int tds_safe_loading = 2131165584;
        public static final int tds_alert_bg = 2131165563;
        public static final int tds_account_twitter = 2131165560;
        public static final int icon_agreement_checkbox_checked = 2131165368;
        public static final int tds_bg_white_radius_16dp = 2131165570;
        public static final int xd_selector_negative_button_bg = 2131165642;

        /**
         * Private constructor keeps the drawable holder from being instantiated.
         */
        private drawable() {
        }
    }

    /**
     * View identifier constants. Most names are lower snake case with short prefixes. Some, such
     * as containerWebView, customServiceTextView, netErrorView and refundListRecyclerView, use
     * camel case, and Java identifiers are case-sensitive, so callers must match each spelling
     * exactly.
     */
    public static final class id {
        public static final int et_alert_confirm = 2131296450;
        public static final int tv_right_button = 2131296809;
        public static final int cb_user_age = 2131296382;
        /**
         * fl_root_container, ll_root_container and rl_root_container are three different fields
         * whose names differ only in their leading letters. Using one where another was meant
         * still compiles and simply yields a different int.
         */
        public static final int fl_agreement_container = 2131296462;
        public static final int tv_user_agreement_title = 2131296832;
        public static final int btn_check_protocol = 2131296364;
        public static final int fl_root_container = 2131296464;
        public static final int fl_content_container = 2131296463;
        public static final int cb_options = 2131296380;
        public static final int tv_summary = 2131296814;
        public static final int title_bar = 2131296724;
        public static final int tv_prompt = 2131296804;
        /**
         * The cb_ and ll_ entries for user agreement, privacy policy, user age, day push and night
         * push come in name pairs such as cb_user_agreement and ll_user_agreement. Each pair is
         * two independent constants, and the tv_..._title fields add a third name per topic.
         */
        public static final int cb_user_agreement = 2131296383;
        public static final int ll_root_container = 2131296564;
        public static final int rl_root_container = 2131296651;
        public static final int tv_all_options_controller = 2131296745;
        public static final int iv_loading = 2131296518;
        public static final int tv_dialog_title = 2131296767;
        public static final int ll_user_age = 2131296573;
        public static final int cb_day_push = 2131296378;
        public static final int v_d_m = 2131296843;
        public static final int tv_options_title = 2131296791;
        public static final int cb_night_push = 2131296379;
        public static final int containerWebView = 2131296398;
        public static final int cb_privacy_policy = 2131296381;
        public static final int tv_title = 2131296820;
        public static final int ll_night_push = 2131296552;
        public static final int tv_tips = 2131296819;
        public static final int btn_agree = 2131296363;
        public static final int iv_close = 2131296505;
        public static final int tv_check_all = 2131296751;
        public static final int ll_bottom_button = 2131296539;
        public static final int ll_content_container = 2131296542;
        public static final int iv_error_icon = 2131296512;
        public static final int btn_disagree = 2131296365;
        /**
         * web_container and containerWebView are distinct fields with similar wording but
         * different word order and case. Each resolves to its own literal.
         */
        public static final int web_container = 2131296853;
        public static final int tv_error_tips = 2131296773;
        public static final int tv_version = 2131296835;
        public static final int tv_left_button = 2131296781;
        public static final int tv_dialog_content = 2131296766;
        public static final int tv_day_push_title = 2131296762;
        public static final int tv_night_push_title = 2131296787;
        public static final int tv_privacy_policy_title = 2131296802;
        public static final int ll_error_view = 2131296546;
        public static final int tv_user_age_title = 2131296831;
        public static final int ll_options_container = 2131296553;
        public static final int ll_day_push = 2131296543;
        public static final int v_nav = 2131296844;
        public static final int iv_back = 2131296504;
        public static final int ll_user_agreement = 2131296574;
        public static final int ll_privacy_policy = 2131296558;
        public static final int tv_agreement_title = 2131296731;
        public static final int customServiceTextView = 2131296405;
        public static final int iv_input_clear = 2131296515;
        public static final int ll_login_dis_layout = 2131296548;
        public static final int ll_login_entries_cir_layout = 2131296549;
        public static final int ll_login_entries_layout = 2131296550;
        public static final int netErrorTextView = 2131296585;
        public static final int netErrorView = 2131296586;
        public static final int refundListRecyclerView = 2131296640;
        /**
         * From rl_input_layout onward, the names in this holder run in alphabetical order, while
         * the earlier lines do not. Either way, the order has no effect on any value.
         */
        public static final int rl_input_layout = 2131296649;
        public static final int subTitleTextView = 2131296690;
        public static final int tds_fl_content = 2131296709;
        public static final int titleTextView = 2131296723;
        public static final int tv_alert_button_container = 2131296732;
        public static final int tv_alert_confirm_content = 2131296733;
        public static final int tv_alert_confirm_title = 2131296734;
        public static final int tv_alert_input_error = 2131296737;
        public static final int tv_alert_left = 2131296738;
        public static final int tv_alert_right = 2131296741;
        public static final int tv_alert_un_attach_content = 2131296743;
        public static final int tv_alert_un_attach_title = 2131296744;
        public static final int tv_dialog_bottom_button_container = 2131296765;
        public static final int tv_error = 2131296771;

        /**
         * Private constructor keeps the id holder from being instantiated.
         */
        private id() {
        }
    }

    /**
     * Layout constants. Names mix tds_, xdg_, xd_, dialog_, activity_, fragment_ and item_
     * prefixes. Each field is independent, and the holder gives no grouping beyond the shared
     * class.
     */
    public static final class layout {
        public static final int tds_alert = 2131493034;
        public static final int activity_safe_notch_screen_base = 2131492894;
        public static final int tds_account_sign_in_dialog = 2131493033;
        public static final int dialog_captcha = 2131492917;
        public static final int xd_dialog_loading = 2131493058;
        /**
         * xdg_simple_dialog, xd_dialog_loading and dialog_captcha are among several dialog-related
         * names with different prefixes. Finding every dialog entry means searching the source
         * text rather than relying on one prefix.
         */
        public static final int xdg_simple_dialog = 2131493068;
        public static final int dialog_agreement_v2 = 2131492916;
        public static final int tds_common_webview_fullscreen = 2131493038;
        public static final int fragment_bridge_web = 2131492927;
        /**
         * dialog_agreement_disagree_tips and dialog_agreement_v2 share the dialog_agreement_
         * prefix but are unrelated fields. Nothing here chooses between them.
         */
        public static final int dialog_agreement_disagree_tips = 2131492915;
        public static final int xdg_include_title_bar = 2131493064;
        public static final int item_agreement_option = 2131492998;
        public static final int tds_alert_confirm_content = 2131493035;
        public static final int activity_web_view = 2131492896;
        public static final int tds_network_error = 2131493039;
        public static final int tds_promotion_exchange_content = 2131493040;
        public static final int tds_tv_alert_unattach_content = 2131493041;
        public static final int tds_view_repay_list = 2131493042;
        public static final int xdg_dialog_kr_agreement = 2131493061;
        public static final int xdg_dialog_web_pay = 2131493062;

        /**
         * Private constructor keeps the layout holder from being instantiated.
         */
        private layout() {
        }
    }

    /**
     * String constants, the longest holder here. Many names differ only by a trailing part: for
     * example xdg_default_agreement_title, xdg_default_agreement_title_cn,
     * xdg_default_agreement_title_kr, xdg_default_agreement_title_first and
     * xdg_default_agreement_title_first_cn are five separate fields. The caller must pick among
     * them, because this class offers no selection logic.
     */
    public static final class string {
        public static final int tds_purchase_processing = 2131558741;
        /**
         * Variants of one name are scattered across the list, for example
         * xdg_default_agreement_title_first_cn here and xdg_default_agreement_title_first a few
         * lines below. A search by the shared stem finds every variant.
         */
        public static final int xdg_default_agreement_title_first_cn = 2131558844;
        public static final int tds_product_not_exists = 2131558738;
        public static final int xdg_default_agreement_summary_cn = 2131558838;
        public static final int tds_login_failed = 2131558727;
        public static final int tds_unbind_content = 2131558762;
        /**
         * The tips fields such as xdg_code_send_tips, xdg_code_input_invalid_tips and
         * xdg_phone_input_invalid_tips are plain ints. A caller gets only the number and has to
         * resolve it elsewhere before it becomes text.
         */
        public static final int xdg_code_send_tips = 2131558812;
        public static final int tds_pay_cancel = 2131558733;
        public static final int tds_unbind_guest_return = 2131558766;
        public static final int xdg_default_agreement_title_first = 2131558843;
        public static final int tds_account_info = 2131558691;
        public static final int tds_account_safe_info = 2131558692;
        public static final int xdg_user_email_conflict_tips = 2131558894;
        public static final int tds_custom_service = 2131558709;
        public static final int xdg_login_type_phone = 2131558859;
        public static final int tds_cancel = 2131558701;
        public static final int tds_cancel_bind = 2131558702;
        public static final int xdg_code_input_invalid_tips = 2131558811;
        public static final int tds_payment_center = 2131558737;
        public static final int tds_login_cancel = 2131558726;
        /**
         * tds_unbind_confirm_Content has an upper-case C, unlike the lower-case names around it.
         * Because Java identifiers are case-sensitive, tds_unbind_confirm_content would be a
         * compile error, not an alias.
         */
        public static final int tds_unbind_confirm_Content = 2131558761;
        public static final int xdg_unbind_bottom_tips = 2131558892;
        public static final int xdg_login_type_email = 2131558858;
        public static final int tds_unbind = 2131558757;
        public static final int tds_copy_success = 2131558706;
        public static final int tds_pay_success = 2131558736;
        public static final int tds_unbind_error = 2131558765;
        public static final int tds_bind = 2131558695;
        public static final int tds_unbind_delete_success_return_sign = 2131558764;
        public static final int xdg_cannot_unbind_last_account_tips = 2131558810;
        public static final int tds_account_bind_info = 2131558689;
        public static final int tds_login_success = 2131558728;
        public static final int tds_account_format = 2131558690;
        /**
         * tds_bind_error_reason_format and tds_account_format suggest text with placeholders, but
         * this class holds only the int. Any argument count or order is set wherever the value is
         * used.
         */
        public static final int tds_bind_error_reason_format = 2131558697;
        /**
         * xdg_special_kr_agreement_ entries appear in both _title and _name forms, for example
         * privacy_policy_title and privacy_policy_name. These are distinct fields, and swapping
         * them compiles without complaint.
         */
        public static final int xdg_special_kr_agreement_privacy_policy_title = 2131558884;
        public static final int xdg_kr_agreement_title = 2131558854;
        public static final int xdg_decline_agreement_tips = 2131558825;
        public static final int xdg_confirm_purchase_complete = 2131558822;
        public static final int xdg_agreement_agree_all_dialog_negative_button = 2131558805;
        public static final int xdg_default_agreement_kr_options_user_age = 2131558830;
        public static final int tds_delete_account_sure_title = 2131558713;
        public static final int tds_cancel_claim = 2131558703;
        public static final int xdg_logout = 2131558860;
        public static final int tds_unbind_success_return_sign = 2131558768;
        public static final int xdg_special_kr_agreement_day_night_title = 2131558881;
        public static final int xdg_special_kr_agreement_user_agreement_title = 2131558890;
        public static final int xdg_email_login_title = 2131558850;
        public static final int xdg_email_bind_title = 2131558847;
        public static final int xdg_default_agreement_prompt_first_cn = 2131558835;
        /**
         * xdg_special_kr_agreement_btn_disagree and xdg_special_kr_agreement_btn_agree are a named
         * pair declared far apart. Order in this holder does not relate entries to each other.
         */
        public static final int xdg_special_kr_agreement_btn_disagree = 2131558880;
        public static final int xdg_send_code = 2131558876;
        public static final int xdg_select_country_region_tips = 2131558875;
        public static final int tds_is_adult_agreement = 2131558722;
        public static final int tds_service_terms_agreement = 2131558755;
        public static final int tds_guest = 2131558717;
        public static final int tds_bind_success = 2131558698;
        public static final int xdg_no_account_detected = 2131558863;
        public static final int tds_unbind_account_button = 2131558759;
        public static final int xdg_email_input_hint = 2131558848;
        public static final int xdg_special_kr_agreement_user_agreement_name = 2131558889;
        public static final int xdg_default_agreement_prompt_first = 2131558834;
        public static final int xdg_default_agreement_title_cn = 2131558842;
        public static final int tds_delete_confirm_content = 2131558715;
        public static final int xdg_verify = 2131558897;
        public static final int xdg_special_kr_agreement_required_tips = 2131558885;
        public static final int xdg_special_kr_agreement_agree_all_title = 2131558878;
        public static final int xdg_default_agreement_kr_options_privacy_policy = 2131558829;
        public static final int xdg_login_contact_customer_service_tips = 2131558857;
        public static final int xdg_default_agreement_prompt = 2131558832;
        public static final int xdg_default_agreement_summary_first = 2131558839;
        public static final int xdg_default_agreement_prompt_kr = 2131558836;
        public static final int xdg_log_in = 2131558856;
        public static final int xdg_retry = 2131558873;
        public static final int tds_logout = 2131558729;
        public static final int xdg_default_agreement_prompt_cn = 2131558833;
        public static final int xdg_confirm_your_age_first = 2131558823;
        public static final int tds_network_error_login = 2131558730;
        public static final int xdg_phone_login_title = 2131558868;
        public static final int tds_refund_custom_service_tip_tail = 2131558748;
        public static final int tds_delete_content = 2131558716;
        public static final int tds_unbind_delete_content = 2131558763;
        public static final int tds_unbind_account_title = 2131558760;
        public static final int xdg_special_kr_agreement_btn_agree = 2131558879;
        public static final int xdg_phone_input_invalid_tips = 2131558867;
        public static final int xdg_logout_title = 2131558862;
        public static final int tds_refund_success = 2131558754;
        public static final int xdg_default_agreement_us_options_title = 2131558846;
        public static final int xdg_default_agreement_kr_options_day_push = 2131558827;
        public static final int tds_delete_account_title = 2131558714;
        public static final int tds_delete_account = 2131558711;
        public static final int xdg_no_product_for_sale = 2131558864;
        public static final int xdg_phone_bind_title = 2131558865;
        public static final int xdg_user_email_not_verified_tips = 2131558896;
        public static final int xdg_default_agreement_title = 2131558841;
        public static final int tds_refund_custom_service_tip = 2131558747;
        public static final int tds_refund_contact_custom_service = 2131558746;
        public static final int tds_refund_cancel = 2131558745;
        public static final int xdg_send_to = 2131558877;
        public static final int tds_bind_error = 2131558696;
        public static final int xdg_purchase_result_confirm = 2131558872;
        public static final int tds_refund_fail = 2131558749;
        public static final int xdg_customer_service = 2131558824;
        public static final int tds_promotion_exchange_title = 2131558740;
        public static final int xdg_account_exist = 2131558802;
        public static final int xdg_default_agreement_summary_first_cn = 2131558840;
        public static final int tds_refund_ios_pay_tip = 2131558750;
        public static final int tds_current_account_prefix = 2131558707;
        public static final int tds_refund_net_fail = 2131558753;
        public static final int tds_terms_agreement = 2131558756;
        public static final int tds_login_button_title = 2131558725;
        public static final int tds_unbind_account = 2131558758;
        public static final int tds_pay_net_fail = 2131558735;
        public static final int xdg_special_kr_agreement_title = 2131558887;
        public static final int xdg_agree_kr_agreement = 2131558803;
        public static final int tds_refund_login_restrict_title = 2131558752;
        public static final int tds_refund_action = 2131558743;
        public static final int tds_network_error_retry = 2131558731;
        public static final int xdg_default_agreement_kr_options_user_agreement = 2131558831;
        public static final int xdg_enter_the_code = 2131558853;
        public static final int tds_pay_fail = 2131558734;
        public static final int xdg_special_kr_agreement_tips = 2131558886;
        public static final int xdg_kr_rule_tips = 2131558855;
        public static final int xdg_agreement_agree_all_dialog_content = 2131558804;
        public static final int tds_loading = 2131558723;
        public static final int xdg_agreement_agree_all_dialog_positive_button = 2131558806;
        public static final int xdg_purchase_incomplete_tips = 2131558871;
        /**
         * The xdg_common_ entries (accept, back, cancel, confirm, decline, exit_game, optional,
         * required) are spread across the list. The tds_ names nearby, such as tds_cancel and
         * tds_confirm, are separate fields with their own literals.
         */
        public static final int xdg_common_cancel = 2131558815;
        public static final int xdg_confirm_age_tips = 2131558821;
        public static final int tds_refund_login_restrict_sub_title = 2131558751;
        public static final int tds_authorization_failed = 2131558694;
        public static final int xdg_enter_code_tips = 2131558852;
        public static final int xdg_special_kr_agreement_day_push_title = 2131558882;
        public static final int xdg_purchase_completed = 2131558870;
        public static final int tds_button_confirm = 2131558699;
        public static final int xdg_bound = 2131558809;
        public static final int tds_authorization_cancel = 2131558693;
        public static final int xdg_default_agreement_title_kr = 2131558845;
        public static final int tds_delete_account_sure = 2131558712;
        public static final int xdg_user_email_login_type_conflict_tips = 2131558895;
        public static final int xdg_submit_order = 2131558891;
        public static final int xdg_already_known = 2131558808;
        public static final int xdg_special_kr_agreement_user_age_title = 2131558888;
        public static final int xdg_common_exit_game = 2131558818;
        public static final int tds_ios_restricted_payment_title = 2131558721;
        public static final int xdg_default_agreement_kr_options_night_push = 2131558828;
        public static final int xdg_common_optional = 2131558819;
        public static final int xdg_common_required = 2131558820;
        public static final int xdg_email_input_invalid_tips = 2131558849;
        /**
         * From tds_california_agreement onward, the names run in alphabetical order within each
         * prefix. Appending a new field at any point is equally valid, since position never
         * changes a value.
         */
        public static final int tds_california_agreement = 2131558700;
        public static final int tds_confirm = 2131558704;
        public static final int tds_confirm_agreement = 2131558705;
        public static final int tds_current_id = 2131558708;
        public static final int tds_delete = 2131558710;
        public static final int tds_input_error = 2131558718;
        public static final int tds_input_error_re = 2131558719;
        public static final int tds_ios_restricted_payment_description = 2131558720;
        public static final int tds_loading_error_retry = 2131558724;
        public static final int tds_network_error_safe_retry = 2131558732;
        public static final int tds_promotion_exchange_desc = 2131558739;
        public static final int tds_push_agreement = 2131558742;
        public static final int tds_refund_android_pay_tip = 2131558744;
        public static final int tds_unbind_success = 2131558767;
        public static final int xdg_account_bind = 2131558801;
        public static final int xdg_agreement_error_tips = 2131558807;
        public static final int xdg_common_accept = 2131558813;
        public static final int xdg_common_back = 2131558814;
        public static final int xdg_common_confirm = 2131558816;
        public static final int xdg_common_decline = 2131558817;
        public static final int xdg_default_agreement_all_options_kr = 2131558826;
        public static final int xdg_default_agreement_summary = 2131558837;
        public static final int xdg_email_not_verified = 2131558851;
        public static final int xdg_logout_content_tips = 2131558861;
        public static final int xdg_phone_input_hint = 2131558866;
        public static final int xdg_privacy_policy = 2131558869;
        public static final int xdg_search = 2131558874;
        public static final int xdg_special_kr_agreement_privacy_policy_name = 2131558883;
        public static final int xdg_user_agreement = 2131558893;

        /**
         * Private constructor keeps the string holder from being instantiated.
         */
        private string() {
        }
    }

}

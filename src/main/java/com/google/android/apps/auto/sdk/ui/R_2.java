/*
 * Declares integer resource identifiers, grouped into one nested class per resource kind:
 * attributes, booleans, colors, dimensions, drawables, view ids, one integer, layouts, styles and
 * styleable groups. The file has no logic; it only declares values for other code to read. The
 * styleable class ties the groups together: each of its int[] fields lists identifiers that also
 * appear in attr (plus two that do not), and its int index constants give each attribute's
 * position inside that array. None of the fields is final, so reads go through the field at run
 * time and see whatever value was last stored there.
 */
package com.google.android.apps.auto.sdk.ui;

/**
 * Final with a private constructor, so it cannot be subclassed or instantiated and serves only as
 * the enclosing name, as in R_2.color.car_tint or R_2.styleable.CardView.
 */
public final class R_2 {
    /**
     * The only constructor of R_2, and it is private, so no code outside R_2 can create an
     * instance; no shown code creates one either.
     */
    private R_2() {
    }

    /**
     * The attribute identifiers stored here reappear as elements of the styleable arrays below.
     * For example, buttonType's 2130968660 is element 0 of styleable.FloatingActionButton.
     * Changing a value here without changing the matching array element breaks that link.
     */
    public static final class attr {
        private attr() {
        }

        /**
         * Values rise in declaration order, but they are not contiguous. For example, carCardStyle
         * is 2130968670 and the next field, carDrawerArrowStyle, is 2130968675. Nothing in this
         * file depends on the gaps, so code must never compute one identifier from a neighbour by
         * adding an offset.
         */
        public static int buttonType = 2130968660;
        /**
         * The eight carArrow* identifiers, from carArrowBarSize through carArrowTopBottomBarSize,
         * make up styleable.DrawerArrowDrawable element for element and in the same order.
         */
        public static int carArrowBarSize = 2130968661;
        public static int carArrowColor = 2130968662;
        public static int carArrowDrawableSize = 2130968663;
        public static int carArrowGapBetweenBars = 2130968664;
        public static int carArrowMiddleBarSize = 2130968665;
        public static int carArrowSpinBars = 2130968666;
        public static int carArrowThickness = 2130968667;
        public static int carArrowTopBottomBarSize = 2130968668;
        /**
         * carButtonStyle, carCardStyle and carTextViewStyle are, in that order, the three elements
         * of styleable.CarAppTheme, matching indices 0, 1 and 2 there.
         */
        public static int carButtonStyle = 2130968669;
        public static int carCardStyle = 2130968670;
        /**
         * carDrawerArrowStyle is the only identifier in attr that appears in none of the styleable
         * arrays; every other attr value appears in exactly one of them.
         */
        public static int carDrawerArrowStyle = 2130968675;
        /**
         * carMaxWidth is the single element of styleable.MaxWidthLayout, read through index
         * MaxWidthLayout_carMaxWidth = 0.
         */
        public static int carMaxWidth = 2130968676;
        public static int carTextViewStyle = 2130968678;
        /**
         * The six card* identifiers and the five contentPadding* identifiers fill elements 2
         * through 12 of styleable.CardView, in the order they are declared here.
         */
        public static int cardBackgroundColor = 2130968679;
        public static int cardCornerRadius = 2130968680;
        public static int cardElevation = 2130968681;
        public static int cardMaxElevation = 2130968682;
        public static int cardPreventCornerOverlap = 2130968683;
        public static int cardUseCompatPadding = 2130968684;
        public static int contentPadding = 2130968716;
        public static int contentPaddingBottom = 2130968717;
        public static int contentPaddingLeft = 2130968718;
        public static int contentPaddingRight = 2130968719;
        public static int contentPaddingTop = 2130968720;
        /**
         * fadeLastItem, glowColor, offsetRows, rightGutterEnabled and scrollBarEnabled are spread
         * through attr but together form styleable.PagedListView at indices 0 to 4.
         */
        public static int fadeLastItem = 2130968752;
        /**
         * focusGainedAnimation and focusLostAnimation follow buttonType in
         * styleable.FloatingActionButton, at indices 1 and 2.
         */
        public static int focusGainedAnimation = 2130968763;
        public static int focusLostAnimation = 2130968764;
        public static int glowColor = 2130968781;
        public static int offsetRows = 2130968834;
        public static int rightGutterEnabled = 2130968872;
        public static int scrollBarEnabled = 2130968874;
    }

    /**
     * Each field is an int identifier, not the boolean itself. A caller that needs a true/false
     * answer must resolve the identifier; testing the int against zero says nothing about the
     * value.
     */
    public static final class bool {
        private bool() {
        }

        /**
         * The two boolean identifiers are consecutive, 2131034114 and 2131034115, and are separate
         * resources with no link between them in this file.
         */
        public static int car_true_for_touch = 2131034114;
        public static int has_wheel = 2131034115;
    }

    /**
     * The largest group, and its names come in families. A base name sits alongside variants
     * ending in _day, _night, _dark, _light or _inverse, for example car_tint with car_tint_dark,
     * car_tint_day, car_tint_inverse, car_tint_light and car_tint_night. Each variant has its own
     * distinct identifier. Nothing here picks a variant; whoever reads these fields makes that
     * choice.
     */
    public static final class color {
        private color() {
        }

        /**
         * The identifiers in this class rise in declaration order with occasional gaps. For
         * example, car_700 is 2131099699, and the run later jumps from cardview_shadow_start_color
         * at 2131099831 to dialer_action_bar at 2131099843.
         */
        public static int car_700 = 2131099699;
        public static int car_900 = 2131099700;
        public static int car_blue_200a = 2131099701;
        public static int car_blue_300 = 2131099702;
        public static int car_blue_500 = 2131099703;
        public static int car_blue_800 = 2131099704;
        public static int car_blue_900 = 2131099705;
        public static int car_blue_grey_100 = 2131099706;
        public static int car_blue_grey_200 = 2131099707;
        public static int car_blue_grey_800 = 2131099708;
        public static int car_blue_grey_900 = 2131099709;
        public static int car_body1 = 2131099710;
        public static int car_body1_dark = 2131099711;
        public static int car_body1_light = 2131099712;
        public static int car_body2 = 2131099713;
        public static int car_body2_dark = 2131099714;
        public static int car_body2_light = 2131099715;
        /**
         * car_button_background and its _day and _night variants are three consecutive identifiers
         * (2131099716 to 2131099718). Swapping one for another changes which resource is fetched
         * and raises no error.
         */
        public static int car_button_background = 2131099716;
        public static int car_button_background_day = 2131099717;
        public static int car_button_background_night = 2131099718;
        public static int car_call_answer = 2131099719;
        public static int car_call_end = 2131099720;
        public static int car_caption = 2131099721;
        public static int car_caption_dark = 2131099722;
        public static int car_caption_light = 2131099723;
        /**
         * Not every family has the same variants. car_card has _dark and _light, while
         * car_card_background has _day and _night. A caller that builds a variant name by
         * appending a suffix can ask for a field that does not exist.
         */
        public static int car_card = 2131099724;
        public static int car_card_background = 2131099725;
        public static int car_card_background_day = 2131099726;
        public static int car_card_background_night = 2131099727;
        public static int car_card_dark = 2131099728;
        public static int car_card_light = 2131099729;
        public static int car_card_ripple_background = 2131099730;
        public static int car_card_ripple_background_dark = 2131099731;
        public static int car_card_ripple_background_inverse = 2131099732;
        public static int car_card_ripple_background_light = 2131099733;
        public static int car_card_ripple_light_color_background = 2131099734;
        public static int car_card_ripple_light_color_background_dark = 2131099735;
        public static int car_card_ripple_light_color_background_light = 2131099736;
        public static int car_card_tint = 2131099737;
        public static int car_controller_ripple = 2131099738;
        public static int car_controller_ripple_dark = 2131099739;
        public static int car_controller_ripple_day = 2131099740;
        public static int car_controller_ripple_light = 2131099741;
        public static int car_controller_ripple_night = 2131099742;
        public static int car_dark_blue_grey_600 = 2131099743;
        public static int car_dark_blue_grey_700 = 2131099744;
        public static int car_dark_blue_grey_800 = 2131099745;
        public static int car_dark_blue_grey_900 = 2131099746;
        public static int car_error_screen = 2131099747;
        public static int car_fab_view_clicked_color = 2131099748;
        public static int car_fab_view_color = 2131099749;
        public static int car_filter_match = 2131099750;
        public static int car_focused_color = 2131099751;
        public static int car_green_500 = 2131099752;
        public static int car_green_700 = 2131099753;
        public static int car_grey_100 = 2131099754;
        public static int car_grey_1000 = 2131099755;
        public static int car_grey_200 = 2131099756;
        public static int car_grey_300 = 2131099757;
        public static int car_grey_400 = 2131099758;
        public static int car_grey_50 = 2131099759;
        public static int car_grey_600 = 2131099760;
        public static int car_grey_650 = 2131099761;
        public static int car_grey_700 = 2131099762;
        public static int car_grey_800 = 2131099763;
        public static int car_grey_900 = 2131099764;
        public static int car_headline1 = 2131099765;
        public static int car_headline1_dark = 2131099766;
        public static int car_headline1_light = 2131099767;
        public static int car_headline2 = 2131099768;
        public static int car_headline2_dark = 2131099769;
        public static int car_headline2_light = 2131099770;
        public static int car_highlight_selected = 2131099771;
        public static int car_highlight_selected_dark = 2131099772;
        public static int car_highlight_selected_light = 2131099773;
        public static int car_keygroup_circle = 2131099774;
        public static int car_light_blue_300 = 2131099775;
        public static int car_light_blue_500 = 2131099776;
        public static int car_light_blue_600 = 2131099777;
        public static int car_light_blue_700 = 2131099778;
        public static int car_light_blue_800 = 2131099779;
        public static int car_light_blue_900 = 2131099780;
        public static int car_light_blue_a700 = 2131099781;
        public static int car_list_divider = 2131099782;
        public static int car_list_divider_dark = 2131099783;
        public static int car_list_divider_light = 2131099784;
        public static int car_micro = 2131099785;
        public static int car_micro_dark = 2131099786;
        public static int car_micro_light = 2131099787;
        public static int car_music_accent_color = 2131099788;
        public static int car_overscroll_glow = 2131099789;
        public static int car_overscroll_glow_dark = 2131099790;
        public static int car_overscroll_glow_light = 2131099791;
        public static int car_pink_600 = 2131099792;
        public static int car_pink_900 = 2131099793;
        public static int car_red_400 = 2131099794;
        public static int car_red_500 = 2131099795;
        public static int car_red_500a = 2131099796;
        public static int car_red_700 = 2131099797;
        public static int car_red_700a = 2131099798;
        public static int car_ripple = 2131099799;
        public static int car_scrollbar_thumb = 2131099800;
        public static int car_scrollbar_thumb_day = 2131099801;
        public static int car_scrollbar_thumb_inverse = 2131099802;
        public static int car_scrollbar_thumb_night = 2131099803;
        public static int car_teal_200 = 2131099804;
        public static int car_teal_300 = 2131099805;
        public static int car_teal_400 = 2131099806;
        public static int car_teal_500 = 2131099807;
        public static int car_teal_700 = 2131099808;
        public static int car_tint = 2131099809;
        public static int car_tint_dark = 2131099810;
        public static int car_tint_day = 2131099811;
        public static int car_tint_inverse = 2131099812;
        public static int car_tint_light = 2131099813;
        public static int car_tint_night = 2131099814;
        public static int car_title = 2131099815;
        public static int car_title_dark = 2131099816;
        public static int car_title_light = 2131099817;
        public static int car_toggle_ring_color = 2131099818;
        public static int car_toggle_ring_color_day = 2131099819;
        public static int car_toggle_ring_color_night = 2131099820;
        public static int car_touch_ripple = 2131099821;
        public static int car_touch_ripple_day = 2131099822;
        public static int car_touch_ripple_night = 2131099823;
        public static int car_unlimited_browsing_exit = 2131099824;
        public static int car_white_1000 = 2131099825;
        public static int car_yellow_500 = 2131099826;
        public static int car_yellow_800 = 2131099827;
        /**
         * These four cardview_* colors are separate from the car_card* family above. They sit just
         * before the dialer_action_bar gap.
         */
        public static int cardview_dark_background = 2131099828;
        public static int cardview_light_background = 2131099829;
        public static int cardview_shadow_end_color = 2131099830;
        public static int cardview_shadow_start_color = 2131099831;
        public static int dialer_action_bar = 2131099843;
        public static int drawer_background = 2131099848;
        public static int drawer_background_day = 2131099849;
        public static int drawer_background_night = 2131099850;
        public static int error_toast_card_background = 2131099853;
        public static int error_toast_card_background_day = 2131099854;
        public static int error_toast_card_background_night = 2131099855;
        public static int lens_picker_action_bar = 2131099867;
        public static int lens_picker_action_bar_day = 2131099868;
        public static int lens_picker_action_bar_night = 2131099869;
        public static int overview_action_bar = 2131099885;
        public static int overview_action_bar_day = 2131099886;
        public static int overview_action_bar_night = 2131099887;
        /**
         * Each quantum hue lists shades 50 and 100 to 900, then A100 to A700, sorted by name as
         * text rather than by shade. So amber50 at 2131099900 falls between amber400 (2131099899)
         * and amber500 (2131099901). A shade can therefore not be found by stepping through
         * identifiers.
         */
        public static int quantum_amber100 = 2131099896;
        public static int quantum_amber200 = 2131099897;
        public static int quantum_amber300 = 2131099898;
        public static int quantum_amber400 = 2131099899;
        public static int quantum_amber50 = 2131099900;
        public static int quantum_amber500 = 2131099901;
        public static int quantum_amber600 = 2131099902;
        public static int quantum_amber700 = 2131099903;
        public static int quantum_amber800 = 2131099904;
        public static int quantum_amber900 = 2131099905;
        public static int quantum_amberA100 = 2131099906;
        public static int quantum_amberA200 = 2131099907;
        public static int quantum_amberA400 = 2131099908;
        public static int quantum_amberA700 = 2131099909;
        /**
         * The quantum_black_* and, further on, quantum_white_* entries are text and divider roles
         * rather than numbered shades, so they sit outside the per-hue pattern described above.
         */
        public static int quantum_black_100 = 2131099910;
        public static int quantum_black_divider = 2131099911;
        public static int quantum_black_hint_text = 2131099912;
        public static int quantum_black_secondary_text = 2131099913;
        public static int quantum_black_text = 2131099914;
        public static int quantum_bluegrey100 = 2131099915;
        public static int quantum_bluegrey200 = 2131099916;
        public static int quantum_bluegrey300 = 2131099917;
        public static int quantum_bluegrey400 = 2131099918;
        public static int quantum_bluegrey50 = 2131099919;
        public static int quantum_bluegrey500 = 2131099920;
        public static int quantum_bluegrey600 = 2131099921;
        public static int quantum_bluegrey700 = 2131099922;
        public static int quantum_bluegrey800 = 2131099923;
        public static int quantum_bluegrey900 = 2131099924;
        public static int quantum_bluegrey950 = 2131099925;
        /**
         * Some hues, such as quantum_brown, quantum_cyan and quantum_grey, also have an unnumbered
         * base entry before their numbered shades. Others, such as quantum_amber and
         * quantum_bluegrey, have none, so the base name cannot be assumed to exist for every hue.
         */
        public static int quantum_brown = 2131099926;
        public static int quantum_brown100 = 2131099927;
        public static int quantum_brown200 = 2131099928;
        public static int quantum_brown300 = 2131099929;
        public static int quantum_brown400 = 2131099930;
        public static int quantum_brown50 = 2131099931;
        public static int quantum_brown500 = 2131099932;
        public static int quantum_brown600 = 2131099933;
        public static int quantum_brown700 = 2131099934;
        public static int quantum_brown800 = 2131099935;
        public static int quantum_brown900 = 2131099936;
        public static int quantum_cyan = 2131099937;
        public static int quantum_cyan100 = 2131099938;
        public static int quantum_cyan200 = 2131099939;
        public static int quantum_cyan300 = 2131099940;
        public static int quantum_cyan400 = 2131099941;
        public static int quantum_cyan50 = 2131099942;
        public static int quantum_cyan500 = 2131099943;
        public static int quantum_cyan600 = 2131099944;
        public static int quantum_cyan700 = 2131099945;
        public static int quantum_cyan800 = 2131099946;
        public static int quantum_cyan900 = 2131099947;
        public static int quantum_cyanA100 = 2131099948;
        public static int quantum_cyanA200 = 2131099949;
        public static int quantum_cyanA400 = 2131099950;
        public static int quantum_cyanA700 = 2131099951;
        public static int quantum_deeporange = 2131099952;
        public static int quantum_deeporange100 = 2131099953;
        public static int quantum_deeporange200 = 2131099954;
        public static int quantum_deeporange300 = 2131099955;
        public static int quantum_deeporange400 = 2131099956;
        public static int quantum_deeporange50 = 2131099957;
        public static int quantum_deeporange500 = 2131099958;
        public static int quantum_deeporange600 = 2131099959;
        public static int quantum_deeporange700 = 2131099960;
        public static int quantum_deeporange800 = 2131099961;
        public static int quantum_deeporange900 = 2131099962;
        public static int quantum_deeporangeA100 = 2131099963;
        public static int quantum_deeporangeA200 = 2131099964;
        public static int quantum_deeporangeA400 = 2131099965;
        public static int quantum_deeporangeA700 = 2131099966;
        public static int quantum_deeppurple = 2131099967;
        public static int quantum_deeppurple100 = 2131099968;
        public static int quantum_deeppurple200 = 2131099969;
        public static int quantum_deeppurple300 = 2131099970;
        public static int quantum_deeppurple400 = 2131099971;
        public static int quantum_deeppurple50 = 2131099972;
        public static int quantum_deeppurple500 = 2131099973;
        public static int quantum_deeppurple600 = 2131099974;
        public static int quantum_deeppurple700 = 2131099975;
        public static int quantum_deeppurple800 = 2131099976;
        public static int quantum_deeppurple900 = 2131099977;
        public static int quantum_deeppurpleA100 = 2131099978;
        public static int quantum_deeppurpleA200 = 2131099979;
        public static int quantum_deeppurpleA400 = 2131099980;
        public static int quantum_deeppurpleA700 = 2131099981;
        /**
         * quantum_error_dark and quantum_error_light are a pair with no base entry, unlike most
         * families in this class.
         */
        public static int quantum_error_dark = 2131099982;
        public static int quantum_error_light = 2131099983;
        public static int quantum_googblue = 2131099984;
        public static int quantum_googblue100 = 2131099985;
        public static int quantum_googblue200 = 2131099986;
        public static int quantum_googblue300 = 2131099987;
        public static int quantum_googblue400 = 2131099988;
        public static int quantum_googblue50 = 2131099989;
        public static int quantum_googblue500 = 2131099990;
        public static int quantum_googblue600 = 2131099991;
        public static int quantum_googblue700 = 2131099992;
        public static int quantum_googblue800 = 2131099993;
        public static int quantum_googblue900 = 2131099994;
        public static int quantum_googblueA100 = 2131099995;
        public static int quantum_googblueA200 = 2131099996;
        public static int quantum_googblueA400 = 2131099997;
        public static int quantum_googblueA700 = 2131099998;
        public static int quantum_googgreen = 2131099999;
        public static int quantum_googgreen100 = 2131100000;
        public static int quantum_googgreen200 = 2131100001;
        public static int quantum_googgreen300 = 2131100002;
        public static int quantum_googgreen400 = 2131100003;
        public static int quantum_googgreen50 = 2131100004;
        public static int quantum_googgreen500 = 2131100005;
        public static int quantum_googgreen600 = 2131100006;
        public static int quantum_googgreen700 = 2131100007;
        public static int quantum_googgreen800 = 2131100008;
        public static int quantum_googgreen900 = 2131100009;
        public static int quantum_googgreenA100 = 2131100010;
        public static int quantum_googgreenA200 = 2131100011;
        public static int quantum_googgreenA400 = 2131100012;
        public static int quantum_googgreenA700 = 2131100013;
        public static int quantum_googred = 2131100014;
        public static int quantum_googred100 = 2131100015;
        public static int quantum_googred200 = 2131100016;
        public static int quantum_googred300 = 2131100017;
        public static int quantum_googred400 = 2131100018;
        public static int quantum_googred50 = 2131100019;
        public static int quantum_googred500 = 2131100020;
        public static int quantum_googred600 = 2131100021;
        public static int quantum_googred700 = 2131100022;
        public static int quantum_googred800 = 2131100023;
        public static int quantum_googred900 = 2131100024;
        public static int quantum_googredA100 = 2131100025;
        public static int quantum_googredA200 = 2131100026;
        public static int quantum_googredA400 = 2131100027;
        public static int quantum_googredA700 = 2131100028;
        public static int quantum_googyellow = 2131100029;
        public static int quantum_googyellow100 = 2131100030;
        public static int quantum_googyellow200 = 2131100031;
        public static int quantum_googyellow300 = 2131100032;
        public static int quantum_googyellow400 = 2131100033;
        public static int quantum_googyellow50 = 2131100034;
        public static int quantum_googyellow500 = 2131100035;
        public static int quantum_googyellow600 = 2131100036;
        public static int quantum_googyellow700 = 2131100037;
        public static int quantum_googyellow800 = 2131100038;
        public static int quantum_googyellow900 = 2131100039;
        public static int quantum_googyellowA100 = 2131100040;
        public static int quantum_googyellowA200 = 2131100041;
        public static int quantum_googyellowA400 = 2131100042;
        public static int quantum_googyellowA700 = 2131100043;
        public static int quantum_grey = 2131100044;
        public static int quantum_grey100 = 2131100045;
        public static int quantum_grey200 = 2131100046;
        public static int quantum_grey300 = 2131100047;
        public static int quantum_grey400 = 2131100048;
        public static int quantum_grey50 = 2131100049;
        public static int quantum_grey500 = 2131100050;
        public static int quantum_grey600 = 2131100051;
        public static int quantum_grey700 = 2131100052;
        public static int quantum_grey800 = 2131100053;
        public static int quantum_grey900 = 2131100054;
        /**
         * quantum_greyblack1000 and quantum_greywhite1000 follow the numbered greys but carry no
         * A-series, which sets them apart from the hue blocks around them.
         */
        public static int quantum_greyblack1000 = 2131100055;
        public static int quantum_greywhite1000 = 2131100056;
        public static int quantum_indigo = 2131100057;
        public static int quantum_indigo100 = 2131100058;
        public static int quantum_indigo200 = 2131100059;
        public static int quantum_indigo300 = 2131100060;
        public static int quantum_indigo400 = 2131100061;
        public static int quantum_indigo50 = 2131100062;
        public static int quantum_indigo500 = 2131100063;
        public static int quantum_indigo600 = 2131100064;
        public static int quantum_indigo700 = 2131100065;
        public static int quantum_indigo800 = 2131100066;
        public static int quantum_indigo900 = 2131100067;
        public static int quantum_indigoA100 = 2131100068;
        public static int quantum_indigoA200 = 2131100069;
        public static int quantum_indigoA400 = 2131100070;
        public static int quantum_indigoA700 = 2131100071;
        public static int quantum_lightblue = 2131100072;
        public static int quantum_lightblue100 = 2131100073;
        public static int quantum_lightblue200 = 2131100074;
        public static int quantum_lightblue300 = 2131100075;
        public static int quantum_lightblue400 = 2131100076;
        public static int quantum_lightblue50 = 2131100077;
        public static int quantum_lightblue500 = 2131100078;
        public static int quantum_lightblue600 = 2131100079;
        public static int quantum_lightblue700 = 2131100080;
        public static int quantum_lightblue800 = 2131100081;
        public static int quantum_lightblue900 = 2131100082;
        public static int quantum_lightblueA100 = 2131100083;
        public static int quantum_lightblueA200 = 2131100084;
        public static int quantum_lightblueA400 = 2131100085;
        public static int quantum_lightblueA700 = 2131100086;
        public static int quantum_lightgreen = 2131100087;
        public static int quantum_lightgreen100 = 2131100088;
        public static int quantum_lightgreen200 = 2131100089;
        public static int quantum_lightgreen300 = 2131100090;
        public static int quantum_lightgreen400 = 2131100091;
        public static int quantum_lightgreen50 = 2131100092;
        public static int quantum_lightgreen500 = 2131100093;
        public static int quantum_lightgreen600 = 2131100094;
        public static int quantum_lightgreen700 = 2131100095;
        public static int quantum_lightgreen800 = 2131100096;
        public static int quantum_lightgreen900 = 2131100097;
        public static int quantum_lightgreenA100 = 2131100098;
        public static int quantum_lightgreenA200 = 2131100099;
        public static int quantum_lightgreenA400 = 2131100100;
        public static int quantum_lightgreenA700 = 2131100101;
        public static int quantum_lime = 2131100102;
        public static int quantum_lime100 = 2131100103;
        public static int quantum_lime200 = 2131100104;
        public static int quantum_lime300 = 2131100105;
        public static int quantum_lime400 = 2131100106;
        public static int quantum_lime50 = 2131100107;
        public static int quantum_lime500 = 2131100108;
        public static int quantum_lime600 = 2131100109;
        public static int quantum_lime700 = 2131100110;
        public static int quantum_lime800 = 2131100111;
        public static int quantum_lime900 = 2131100112;
        public static int quantum_limeA100 = 2131100113;
        public static int quantum_limeA200 = 2131100114;
        public static int quantum_limeA400 = 2131100115;
        public static int quantum_limeA700 = 2131100116;
        public static int quantum_orange = 2131100117;
        public static int quantum_orange100 = 2131100118;
        public static int quantum_orange200 = 2131100119;
        public static int quantum_orange300 = 2131100120;
        public static int quantum_orange400 = 2131100121;
        public static int quantum_orange50 = 2131100122;
        public static int quantum_orange500 = 2131100123;
        public static int quantum_orange600 = 2131100124;
        public static int quantum_orange700 = 2131100125;
        public static int quantum_orange800 = 2131100126;
        public static int quantum_orange900 = 2131100127;
        public static int quantum_orangeA100 = 2131100128;
        public static int quantum_orangeA200 = 2131100129;
        public static int quantum_orangeA400 = 2131100130;
        public static int quantum_orangeA700 = 2131100131;
        public static int quantum_pink = 2131100132;
        public static int quantum_pink100 = 2131100133;
        public static int quantum_pink200 = 2131100134;
        public static int quantum_pink300 = 2131100135;
        public static int quantum_pink400 = 2131100136;
        public static int quantum_pink50 = 2131100137;
        public static int quantum_pink500 = 2131100138;
        public static int quantum_pink600 = 2131100139;
        public static int quantum_pink700 = 2131100140;
        public static int quantum_pink800 = 2131100141;
        public static int quantum_pink900 = 2131100142;
        public static int quantum_pinkA100 = 2131100143;
        public static int quantum_pinkA200 = 2131100144;
        public static int quantum_pinkA400 = 2131100145;
        public static int quantum_pinkA700 = 2131100146;
        public static int quantum_purple = 2131100147;
        public static int quantum_purple100 = 2131100148;
        public static int quantum_purple200 = 2131100149;
        public static int quantum_purple300 = 2131100150;
        public static int quantum_purple400 = 2131100151;
        public static int quantum_purple50 = 2131100152;
        public static int quantum_purple500 = 2131100153;
        public static int quantum_purple600 = 2131100154;
        public static int quantum_purple700 = 2131100155;
        public static int quantum_purple800 = 2131100156;
        public static int quantum_purple900 = 2131100157;
        public static int quantum_purpleA100 = 2131100158;
        public static int quantum_purpleA200 = 2131100159;
        public static int quantum_purpleA400 = 2131100160;
        public static int quantum_purpleA700 = 2131100161;
        public static int quantum_teal = 2131100162;
        public static int quantum_teal100 = 2131100163;
        public static int quantum_teal200 = 2131100164;
        public static int quantum_teal300 = 2131100165;
        public static int quantum_teal400 = 2131100166;
        public static int quantum_teal50 = 2131100167;
        public static int quantum_teal500 = 2131100168;
        public static int quantum_teal600 = 2131100169;
        public static int quantum_teal700 = 2131100170;
        public static int quantum_teal800 = 2131100171;
        public static int quantum_teal900 = 2131100172;
        public static int quantum_tealA100 = 2131100173;
        public static int quantum_tealA200 = 2131100174;
        public static int quantum_tealA400 = 2131100175;
        public static int quantum_tealA700 = 2131100176;
        /**
         * The quantum_vanilla* families (blue, green, red) have numbered and A-series shades but
         * no unnumbered base entry, unlike quantum_googblue and similar hues.
         */
        public static int quantum_vanillablue100 = 2131100177;
        public static int quantum_vanillablue200 = 2131100178;
        public static int quantum_vanillablue300 = 2131100179;
        public static int quantum_vanillablue400 = 2131100180;
        public static int quantum_vanillablue50 = 2131100181;
        public static int quantum_vanillablue500 = 2131100182;
        public static int quantum_vanillablue600 = 2131100183;
        public static int quantum_vanillablue700 = 2131100184;
        public static int quantum_vanillablue800 = 2131100185;
        public static int quantum_vanillablue900 = 2131100186;
        public static int quantum_vanillablueA100 = 2131100187;
        public static int quantum_vanillablueA200 = 2131100188;
        public static int quantum_vanillablueA400 = 2131100189;
        public static int quantum_vanillablueA700 = 2131100190;
        public static int quantum_vanillagreen100 = 2131100191;
        public static int quantum_vanillagreen200 = 2131100192;
        public static int quantum_vanillagreen300 = 2131100193;
        public static int quantum_vanillagreen400 = 2131100194;
        public static int quantum_vanillagreen50 = 2131100195;
        public static int quantum_vanillagreen500 = 2131100196;
        public static int quantum_vanillagreen600 = 2131100197;
        public static int quantum_vanillagreen700 = 2131100198;
        public static int quantum_vanillagreen800 = 2131100199;
        public static int quantum_vanillagreen900 = 2131100200;
        public static int quantum_vanillagreenA100 = 2131100201;
        public static int quantum_vanillagreenA200 = 2131100202;
        public static int quantum_vanillagreenA400 = 2131100203;
        public static int quantum_vanillagreenA700 = 2131100204;
        public static int quantum_vanillared100 = 2131100205;
        public static int quantum_vanillared200 = 2131100206;
        public static int quantum_vanillared300 = 2131100207;
        public static int quantum_vanillared400 = 2131100208;
        public static int quantum_vanillared50 = 2131100209;
        public static int quantum_vanillared500 = 2131100210;
        public static int quantum_vanillared600 = 2131100211;
        public static int quantum_vanillared700 = 2131100212;
        public static int quantum_vanillared800 = 2131100213;
        public static int quantum_vanillared900 = 2131100214;
        public static int quantum_vanillaredA100 = 2131100215;
        public static int quantum_vanillaredA200 = 2131100216;
        public static int quantum_vanillaredA400 = 2131100217;
        public static int quantum_vanillaredA700 = 2131100218;
        /**
         * quantum_white_100, _divider, _hint_text, _secondary_text and _text mirror the
         * quantum_black_* names one for one. Each still has its own identifier, so the two sets
         * cannot be swapped by arithmetic.
         */
        public static int quantum_white_100 = 2131100219;
        public static int quantum_white_divider = 2131100220;
        public static int quantum_white_hint_text = 2131100221;
        public static int quantum_white_secondary_text = 2131100222;
        public static int quantum_white_text = 2131100223;
        public static int quantum_yellow = 2131100224;
        public static int quantum_yellow100 = 2131100225;
        public static int quantum_yellow200 = 2131100226;
        public static int quantum_yellow300 = 2131100227;
        public static int quantum_yellow400 = 2131100228;
        public static int quantum_yellow50 = 2131100229;
        public static int quantum_yellow500 = 2131100230;
        public static int quantum_yellow600 = 2131100231;
        public static int quantum_yellow700 = 2131100232;
        public static int quantum_yellow800 = 2131100233;
        public static int quantum_yellow900 = 2131100234;
        public static int quantum_yellowA100 = 2131100235;
        public static int quantum_yellowA200 = 2131100236;
        public static int quantum_yellowA400 = 2131100237;
        public static int quantum_yellowA700 = 2131100238;
        /**
         * Each search_box_* family has exactly three consecutive identifiers: base, _day and
         * _night. For example, search_box_card is 2131100241, with _day at 2131100242 and _night
         * at 2131100243.
         */
        public static int search_box_card = 2131100241;
        public static int search_box_card_day = 2131100242;
        public static int search_box_card_night = 2131100243;
        public static int search_box_map_overlay = 2131100244;
        public static int search_box_map_overlay_day = 2131100245;
        public static int search_box_map_overlay_night = 2131100246;
        public static int search_box_text_primary = 2131100247;
        public static int search_box_text_primary_day = 2131100248;
        public static int search_box_text_primary_night = 2131100249;
        public static int search_box_text_secondary = 2131100250;
        public static int search_box_text_secondary_day = 2131100251;
        public static int search_box_text_secondary_night = 2131100252;
        /**
         * status_bar_drawer_closed has an _inverse variant, but status_bar_drawer_opened has only
         * _day and _night. There is therefore no opened identifier that corresponds to
         * status_bar_drawer_closed_inverse.
         */
        public static int status_bar_drawer_closed = 2131100257;
        public static int status_bar_drawer_closed_day = 2131100258;
        public static int status_bar_drawer_closed_inverse = 2131100259;
        public static int status_bar_drawer_closed_night = 2131100260;
        public static int status_bar_drawer_opened = 2131100261;
        public static int status_bar_drawer_opened_day = 2131100262;
        public static int status_bar_drawer_opened_night = 2131100263;
    }

    /**
     * These are identifiers for dimension resources, not sizes. 2131165274 in car_body_1_size is
     * not a pixel or text size, and using it directly as a measurement gives nonsense layout
     * values.
     */
    public static final class dimen {
        private dimen() {
        }

        public static int car_abc_keyboard_filter_delete_btn_size = 2131165267;
        public static int car_abc_keyboard_filter_text_width = 2131165268;
        public static int car_action_bar_icon_padding = 2131165269;
        public static int car_action_bar_margin = 2131165270;
        public static int car_app_layout_icon_width = 2131165271;
        public static int car_app_layout_search_box_small_margin = 2131165272;
        public static int car_app_layout_search_box_small_width = 2131165273;
        public static int car_body_1_size = 2131165274;
        public static int car_body_2_size = 2131165275;
        public static int car_caption_size = 2131165276;
        public static int car_card_bottom_margin = 2131165277;
        public static int car_card_margin = 2131165278;
        /**
         * car_card_max_width, car_drawer_max_width and car_max_drawer_width have similar names but
         * three different identifiers (2131165279, 2131165288 and 2131165308), so they must not be
         * treated as interchangeable.
         */
        public static int car_card_max_width = 2131165279;
        public static int car_card_view_corner_radius = 2131165280;
        public static int car_card_view_elevation = 2131165281;
        public static int car_divider_height = 2131165282;
        public static int car_drawer_header_cardview_overlay_width = 2131165283;
        public static int car_drawer_header_height = 2131165284;
        public static int car_drawer_header_menu_button_size = 2131165285;
        public static int car_drawer_item_max_width = 2131165286;
        public static int car_drawer_margin_right = 2131165287;
        public static int car_drawer_max_width = 2131165288;
        public static int car_drawer_standard_width = 2131165289;
        /**
         * car_fab_focused_growth and car_fab_focused_stroke_width are dimension identifiers, while
         * the fab animation duration lives in the separate integer class below. Mixing the classes
         * gives a value of the wrong kind.
         */
        public static int car_fab_focused_growth = 2131165290;
        public static int car_fab_focused_stroke_width = 2131165291;
        public static int car_filter_icon_height = 2131165292;
        public static int car_filter_icon_margin_end = 2131165293;
        public static int car_filter_icon_size = 2131165294;
        public static int car_filter_icon_width = 2131165295;
        public static int car_filter_number_margin_start = 2131165296;
        public static int car_headline_1_size = 2131165297;
        public static int car_headline_2_size = 2131165298;
        public static int car_icon = 2131165299;
        public static int car_last_card_peek_amount = 2131165300;
        public static int car_list_item_height = 2131165301;
        /**
         * The list-item dimensions pair with the layout identifiers further down, such as
         * car_list_item_1_small. The link is by name only; nothing in this file connects them.
         */
        public static int car_list_item_height_small = 2131165302;
        public static int car_list_item_icon_right_margin = 2131165303;
        public static int car_list_item_icon_size = 2131165304;
        public static int car_list_item_icon_size_extra_small = 2131165305;
        public static int car_list_item_icon_size_small = 2131165306;
        public static int car_list_item_right_icon_margin = 2131165307;
        public static int car_max_drawer_width = 2131165308;
        public static int car_micro_size = 2131165309;
        public static int car_min_card_size = 2131165310;
        public static int car_min_up_down_button_height = 2131165311;
        public static int car_paged_list_view_button_background_inset = 2131165312;
        public static int car_paged_list_view_pagination_width = 2131165313;
        public static int car_paged_list_view_scrollbar_thumb_margin = 2131165314;
        public static int car_sample_row_height = 2131165315;
        public static int car_standard_elevation = 2131165316;
        public static int car_standard_margin = 2131165317;
        public static int car_standard_medium_size = 2131165318;
        public static int car_standard_small_size = 2131165319;
        public static int car_standard_width = 2131165320;
        public static int car_text_vertical_margin = 2131165321;
        public static int car_title_size = 2131165322;
        public static int car_toast_horizontal_padding = 2131165323;
        public static int car_toast_padding = 2131165324;
        public static int car_touch_feedback_radius = 2131165325;
        /**
         * The cardview_* dimensions belong with the CardView entries in the color, style and
         * styleable classes. Each class keeps its own identifier under a similar name.
         */
        public static int cardview_compat_inset_shadow = 2131165326;
        public static int cardview_default_elevation = 2131165327;
        public static int cardview_default_radius = 2131165328;
        /**
         * max_thumb_height, min_thumb_height and rail_height jump well past the car_* run
         * (2131165386 after cardview_default_radius at 2131165328), which again shows that
         * identifiers are not contiguous.
         */
        public static int max_thumb_height = 2131165386;
        public static int min_thumb_height = 2131165387;
        public static int rail_height = 2131165403;
    }

    /**
     * These are identifiers for drawable resources. The day, night and inverse variants of
     * car_pagination_background follow the same naming pattern as the color families and get one
     * identifier each.
     */
    public static final class drawable {
        private drawable() {
        }

        /**
         * car_empty is just an identifier like its neighbours. Its value, 2131230807, is not zero,
         * so it cannot be mistaken for an unset reference.
         */
        public static int car_empty = 2131230807;
        public static int car_header_button_background = 2131230808;
        public static int car_masked_ripple_background = 2131230809;
        public static int car_oval_button_ripple = 2131230810;
        public static int car_pagination_background = 2131230811;
        public static int car_pagination_background_day = 2131230812;
        public static int car_pagination_background_inverse = 2131230813;
        public static int car_pagination_background_night = 2131230814;
        public static int car_rectangular_button_ripple = 2131230815;
        public static int car_toggle_button_ripple = 2131230816;
        public static int car_toggle_ring = 2131230817;
        /**
         * ic_down and ic_up are not adjacent (2131230935 and 2131230940), with ic_error between
         * them. Their pairing comes only from the names.
         */
        public static int ic_down = 2131230935;
        public static int ic_error = 2131230936;
        public static int ic_up = 2131230940;
        /**
         * The quantum_ic_* drawables end their names with a number (24 or 48). They are
         * consecutive identifiers from 2131231031 to 2131231039, ordered by name.
         */
        public static int quantum_ic_access_time_black_24 = 2131231031;
        public static int quantum_ic_battery_std_black_24 = 2131231032;
        public static int quantum_ic_keyboard_black_24 = 2131231033;
        public static int quantum_ic_menu_black_24 = 2131231034;
        public static int quantum_ic_mic_black_24 = 2131231035;
        public static int quantum_ic_music_note_black_48 = 2131231036;
        public static int quantum_ic_network_wifi_black_24 = 2131231037;
        public static int quantum_ic_search_black_24 = 2131231038;
        public static int quantum_ic_text_fields_black_24 = 2131231039;
    }

    /**
     * View identifiers. Each value is meant to be unique among the ids here so that a lookup by id
     * finds one view; all eighteen shown values differ.
     */
    public static final class id {
        private id() {
        }

        public static int container = 2131361885;
        public static int custom = 2131361888;
        public static int filler = 2131361954;
        public static int icon = 2131361964;
        public static int icon_container = 2131361965;
        public static int max_width_layout = 2131361981;
        public static int oval = 2131361997;
        /**
         * page_down and page_up are consecutive (2131361998 and 2131361999). They are separate
         * ids, and code must use the field by name rather than assume one is the other plus one.
         */
        public static int page_down = 2131361998;
        public static int page_up = 2131361999;
        public static int paged_scroll_view = 2131362000;
        public static int rectangular = 2131362008;
        public static int recycler_view = 2131362009;
        public static int right_icon = 2131362011;
        /**
         * scrollbar_thumb shares a theme with the dimen entries max_thumb_height and
         * min_thumb_height. It is a view id, while those are dimension identifiers, so the values
         * are not interchangeable.
         */
        public static int scrollbar_thumb = 2131362018;
        public static int text = 2131362074;
        public static int text_container = 2131362078;
        public static int title = 2131362081;
        public static int toggle = 2131362084;
    }

    /**
     * Holds a single integer-resource identifier. The field's int is the identifier, not the
     * integer value it refers to.
     */
    public static final class integer {
        private integer() {
        }

        /**
         * car_fab_animation_duration is 2131427331, a resource identifier. Using it directly as a
         * duration would give a figure in the billions instead of the stored value.
         */
        public static int car_fab_animation_duration = 2131427331;
    }

    /**
     * Layout identifiers. Like every other class here, they are ints that name resources and hold
     * no layout data themselves.
     */
    public static final class layout {
        private layout() {
        }

        /**
         * The car_list_item_* layouts come in plain, _card, _small and _small_card forms, each
         * with its own identifier. car_list_item_2 has no _small form, so a name-built lookup for
         * it would fail.
         */
        public static int car_list_item_1 = 2131558432;
        public static int car_list_item_1_card = 2131558433;
        public static int car_list_item_1_small = 2131558434;
        public static int car_list_item_1_small_card = 2131558435;
        public static int car_list_item_2 = 2131558436;
        public static int car_list_item_2_card = 2131558437;
        public static int car_list_item_empty = 2131558438;
        public static int car_paged_recycler_view = 2131558439;
        public static int car_paged_scrollbar_buttons = 2131558440;
    }

    /**
     * Style identifiers. Several of them share a simple name with a field in another nested class,
     * so the enclosing class must always be written out.
     */
    public static final class style {
        private style() {
        }

        /**
         * Base_CardView and CardView (2131951627 and 2131951798) are two different style
         * identifiers, and neither equals anything in styleable.CardView.
         */
        public static int Base_CardView = 2131951627;
        /**
         * style.CarAppTheme is a single int, while styleable.CarAppTheme is an int[] of three
         * attribute identifiers. Writing the plain name CarAppTheme where both classes are visible
         * picks the wrong one.
         */
        public static int CarAppTheme = 2131951779;
        public static int CarArtist = 2131951780;
        public static int CarBody1 = 2131951781;
        public static int CarBody2 = 2131951782;
        public static int CarButton = 2131951783;
        public static int CarButtonGroup = 2131951784;
        public static int CarCaption = 2131951785;
        public static int CarContentBrowseNotification = 2131951786;
        public static int CarDrawerArrowDrawable = 2131951787;
        public static int CarFilterNumber = 2131951788;
        public static int CarFloatingCard = 2131951789;
        public static int CarHeadline1 = 2131951790;
        public static int CarHeadline2 = 2131951791;
        public static int CarLabelButton = 2131951792;
        public static int CarMicro = 2131951793;
        public static int CarScribbleFilterText = 2131951794;
        public static int CarTextView = 2131951795;
        public static int CarTitle = 2131951796;
        public static int CarToast = 2131951797;
        /**
         * style.CardView is an int and styleable.CardView is an int[], so mixing them up is caught
         * by the type checker only when the receiving type is fixed.
         */
        public static int CardView = 2131951798;
        /**
         * Toast (2131951956) is far from the other styles, and CarToast (2131951797) is a separate
         * identifier.
         */
        public static int Toast = 2131951956;
    }

    /**
     * Each int[] here lists attribute identifiers, and each int constant named Group_attribute
     * gives that attribute's position in the Group array. The rule the whole class keeps is
     * Group[Group_attribute] == the matching attr value. Reordering an array without renumbering
     * its index constants breaks that rule silently.
     */
    public static final class styleable {
        private styleable() {
        }

        /**
         * Worked check: CarAppTheme_carTextViewStyle is 2, and CarAppTheme[2] is 2130968678, which
         * equals attr.carTextViewStyle.
         */
        public static int CarAppTheme_carButtonStyle = 0;
        public static int CarAppTheme_carCardStyle = 1;
        public static int CarAppTheme_carTextViewStyle = 2;
        /**
         * minHeight is declared before minWidth, but its index is 1. Element 0 of CardView is the
         * minWidth identifier, 16843071, and element 1 is 16843072. Neither of these values is
         * declared in attr.
         */
        public static int CardView_android_minHeight = 1;
        /**
         * minWidth takes index 0. The declaration order of these constants does not reflect their
         * array positions, so always use the constant, never the line order.
         */
        public static int CardView_android_minWidth = 0;
        /**
         * The card* indices start at 2 because the two android_* entries come first. For example,
         * CardView_cardElevation is 4, CardView[4] is 2130968681, and that equals
         * attr.cardElevation.
         */
        public static int CardView_cardBackgroundColor = 2;
        public static int CardView_cardCornerRadius = 3;
        public static int CardView_cardElevation = 4;
        public static int CardView_cardMaxElevation = 5;
        public static int CardView_cardPreventCornerOverlap = 6;
        public static int CardView_cardUseCompatPadding = 7;
        /**
         * The contentPadding* indices 8 to 12 follow the declaration order in attr.
         * CardView_contentPaddingTop is 12, the last valid index of the thirteen-element CardView
         * array.
         */
        public static int CardView_contentPadding = 8;
        public static int CardView_contentPaddingBottom = 9;
        public static int CardView_contentPaddingLeft = 10;
        public static int CardView_contentPaddingRight = 11;
        public static int CardView_contentPaddingTop = 12;
        /**
         * Worked check: DrawerArrowDrawable_carArrowThickness is 6, and DrawerArrowDrawable[6] is
         * 2130968667, which equals attr.carArrowThickness. Valid indices for this array run from 0
         * to 7.
         */
        public static int DrawerArrowDrawable_carArrowBarSize = 0;
        public static int DrawerArrowDrawable_carArrowColor = 1;
        public static int DrawerArrowDrawable_carArrowDrawableSize = 2;
        public static int DrawerArrowDrawable_carArrowGapBetweenBars = 3;
        public static int DrawerArrowDrawable_carArrowMiddleBarSize = 4;
        public static int DrawerArrowDrawable_carArrowSpinBars = 5;
        public static int DrawerArrowDrawable_carArrowThickness = 6;
        public static int DrawerArrowDrawable_carArrowTopBottomBarSize = 7;
        /**
         * FloatingActionButton_focusLostAnimation is 2, and FloatingActionButton[2] is 2130968764,
         * which equals attr.focusLostAnimation. Any index above 2 falls outside this three-element
         * array.
         */
        public static int FloatingActionButton_buttonType = 0;
        public static int FloatingActionButton_focusGainedAnimation = 1;
        public static int FloatingActionButton_focusLostAnimation = 2;
        /**
         * MaxWidthLayout has one element, so 0 is its only valid index.
         */
        public static int MaxWidthLayout_carMaxWidth = 0;
        /**
         * Worked check: PagedListView_offsetRows is 2, and PagedListView[2] is 2130968834, which
         * equals attr.offsetRows. The five indices 0 to 4 follow the array order, not the order
         * these attributes appear in attr.
         */
        public static int PagedListView_fadeLastItem = 0;
        public static int PagedListView_glowColor = 1;
        public static int PagedListView_offsetRows = 2;
        public static int PagedListView_rightGutterEnabled = 3;
        public static int PagedListView_scrollBarEnabled = 4;
        /**
         * Every styleable array lists its values in ascending order, and the index constants above
         * follow that order. A new entry has to go into its sorted position, and every later index
         * must shift by one.
         */
        public static int[] CarAppTheme = new int[]{2130968669, 2130968670, 2130968678};
        /**
         * The thirteen elements are the two android_* identifiers, which are smaller than the rest
         * and so come first, followed by the eleven card and contentPadding values from attr.
         */
        public static int[] CardView = new int[]{16843071, 16843072, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720};
        /**
         * Eight consecutive attr values, 2130968661 to 2130968668, matching DrawerArrowDrawable
         * indices 0 to 7. The array does not include carDrawerArrowStyle.
         */
        public static int[] DrawerArrowDrawable = new int[]{2130968661, 2130968662, 2130968663, 2130968664, 2130968665, 2130968666, 2130968667, 2130968668};
        /**
         * The elements are buttonType, then focusGainedAnimation and focusLostAnimation. These
         * values are not contiguous, but they are ascending.
         */
        public static int[] FloatingActionButton = new int[]{2130968660, 2130968763, 2130968764};
        /**
         * A one-element array holding attr.carMaxWidth.
         */
        public static int[] MaxWidthLayout = new int[]{2130968676};
        /**
         * The five PagedListView attribute identifiers, ascending. Because the field is a
         * non-final public array, any code can replace it or change an element, and that change is
         * seen by every later reader.
         */
        public static int[] PagedListView = new int[]{2130968752, 2130968781, 2130968834, 2130968872, 2130968874};
    }
}

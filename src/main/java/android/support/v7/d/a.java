/*
 * Constant resource identifiers. Each int array lists attribute ids that a view reads from its XML
 * attributes. The int index constants give each attribute's position in its array, so values
 * obtained in array order can be looked up by index. The dimen class holds dimension resource ids.
 * Some constants are blank finals set in static initializers. They are fixed once their nested
 * class is initialized and are then read like the others.
 */
package android.support.v7.d;

public final class a {

    /**
     * Each array pairs with the index constants that start with its name. An index is valid only
     * for that array, and its value must equal the attribute's position there.
     */
    public static final class styleable {
         static {
            // These RecyclerView indexes are blank finals assigned here, so they are not
            // compile-time constants. They run 0 to 10, matching the 11 entries of the
            // RecyclerView array set below.
            RecyclerView_android_orientation = 0;
            RecyclerView_android_descendantFocusability = 1;
            RecyclerView_fastScrollEnabled = 2;
            RecyclerView_fastScrollHorizontalThumbDrawable = 3;
            RecyclerView_fastScrollHorizontalTrackDrawable = 4;
            RecyclerView_fastScrollVerticalThumbDrawable = 5;
            RecyclerView_fastScrollVerticalTrackDrawable = 6;
            RecyclerView_layoutManager = 7;
            RecyclerView_reverseLayout = 8;
            RecyclerView_spanCount = 9;
            RecyclerView_stackFromEnd = 10;
            // Two entries, matching CoordinatorLayout_keylines at 0 and
            // CoordinatorLayout_statusBarBackground at 1.
            CoordinatorLayout = new int[] { 2130968775, 2130968913 };
            // Seven entries, indexed 0 to 6 by the CoordinatorLayout_Layout_ constants.
            CoordinatorLayout_Layout = new int[] { 16842931, 2130968778, 2130968779, 2130968780, 2130968824, 2130968833, 2130968834 };
            FontFamily = new int[] { 2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968747 };
            // Six entries: indexes 0 to 2 are the android_ attributes and 3 to 5 are the
            // unprefixed font, fontWeight and fontStyle.
            FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 2130968740, 2130968748, 2130968749 };
            RecyclerView = new int[] { 16842948, 16842993, 2130968735, 2130968736, 2130968737, 2130968738, 2130968739, 2130968777, 2130968888, 2130968903, 2130968909 };
        }

        /**
         * A blank final array assigned once by the static block; each index constant below names a
         * slot in one of these arrays.
         */
        public static final int CoordinatorLayout[];
        public static final int CoordinatorLayout_Layout[];
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int FontFamily[];
        public static final int FontFamilyFont[];
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamilyFont_android_font = 0;
        /**
         * Index order does not follow declaration order: android_fontWeight is 1 and
         * android_fontStyle is 2, so look up by the constant, not by the order the fields are
         * listed.
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int RecyclerView[];
        /**
         * Declared without values, so the static block must assign each one exactly once or the
         * class does not compile.
         */
        public static final int RecyclerView_android_descendantFocusability;
        public static final int RecyclerView_android_orientation;
        public static final int RecyclerView_fastScrollEnabled;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable;
        public static final int RecyclerView_layoutManager;
        public static final int RecyclerView_reverseLayout;
        public static final int RecyclerView_spanCount;
        public static final int RecyclerView_stackFromEnd;

        /**
         * Instances carry no state; every member is static.
         */
        public styleable() {
        }
    }

    public static final class dimen {

        static {
            // Only these three fast-scroll dimensions are assigned in a static block; the rest of
            // dimen uses inline constants.
            fastscroll_default_thickness = 0x7f07007e;
            fastscroll_margin = 0x7f07007f;
            fastscroll_minimum_range = 0x7f070080;
        }

        public static final int compat_button_inset_horizontal_material = 0x7f070050;
        public static final int compat_button_inset_vertical_material = 0x7f070051;
        public static final int compat_button_padding_horizontal_material = 0x7f070052;
        public static final int compat_button_padding_vertical_material = 0x7f070053;
        public static final int compat_control_corner_material = 0x7f070054;
        /**
         * A blank final filled by the static block above, readable once the class has been
         * initialized.
         */
        public static final int fastscroll_default_thickness;
        public static final int fastscroll_margin;
        public static final int fastscroll_minimum_range;
        /**
         * Each value is a dimension resource id, not a size; resolve it through the app resources
         * to get pixels.
         */
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f070088;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f070089;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f07008a;
        public static final int notification_action_icon_size = 0x7f07008d;
        public static final int notification_action_text_size = 0x7f07008e;
        public static final int notification_big_circle_margin = 0x7f07008f;
        public static final int notification_content_margin_start = 0x7f070090;
        public static final int notification_large_icon_height = 0x7f070091;
        public static final int notification_large_icon_width = 0x7f070092;
        public static final int notification_main_column_padding_top = 0x7f070093;
        public static final int notification_media_narrow_margin = 0x7f070094;
        public static final int notification_right_icon_size = 0x7f070095;
        public static final int notification_right_side_padding_top = 0x7f070096;
        public static final int notification_small_icon_background_padding = 0x7f070097;
        public static final int notification_small_icon_size_as_large = 0x7f070098;
        public static final int notification_subtext_size = 0x7f070099;
        public static final int notification_top_pad = 0x7f07009a;
        public static final int notification_top_pad_large_text = 0x7f07009b;

        public dimen() {
        }
    }

}

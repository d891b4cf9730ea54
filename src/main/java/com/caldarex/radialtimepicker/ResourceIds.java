/*
 * Maps symbolic names to fixed integer ids, grouped by kind into nested holder classes for
 * styleable indices and arrays, styles, a mixed group of labels and multipliers, layouts, view ids
 * and colors. Nothing here computes; callers read each value by its qualified name, such as
 * ResourceIds.ViewIds.hours. Some constants get their value where they are declared, and others
 * are blank finals filled in by their own nested class's static initializer. Each styleable index
 * is a position inside the array of the same prefix in the same nested class, so an index and its
 * array must change together.
 */
package com.caldarex.radialtimepicker;

/**
 * A class to hold all resource ids of the project.
 */
public final class ResourceIds {
    /**
     * Styleable attribute indices and attribute arrays
     */
    public static final class StyleableIds {
        /**
         * These indices locate entries in the Android array built in the static block below:
         * textSize 0 picks 16842901, typeface 1 picks 16842902, and so on up to textColorLink 6,
         * which picks 16842907. The fields are listed alphabetically, but their index order
         * follows the array, so reordering the array means renumbering all seven fields.
         */
        public static final int Android_android_textColor = 3;
        public static final int Android_android_textColorHighlight = 4;
        public static final int Android_android_textColorHint = 5;
        public static final int Android_android_textColorLink = 6;
        public static final int Android_android_textSize = 0;
        public static final int Android_android_textStyle = 2;
        public static final int Android_android_typeface = 1;
        /**
         * There are three indices for a three-entry array, so each index must stay below its
         * length. For example, aspectRatioEnabled 1 selects 2130772137, and dominantMeasurement 2
         * selects the last entry, 2130772138.
         */
        public static final int AspectRatioImageView_aspectRatio = 0;
        public static final int AspectRatioImageView_aspectRatioEnabled = 1;
        public static final int AspectRatioImageView_dominantMeasurement = 2;
        /**
         * Ten indices cover positions 0 to 9 of the ten-entry BetterPickersDialogFragment array,
         * and each position is used once. bpTextColor 0 selects 2130772139, and bpDialogBackground
         * 9 selects the last entry, 2130772148.
         */
        public static final int BetterPickersDialogFragment_bpButtonBackground = 5;
        public static final int BetterPickersDialogFragment_bpCheckIcon = 3;
        public static final int BetterPickersDialogFragment_bpDeleteIcon = 2;
        public static final int BetterPickersDialogFragment_bpDialogBackground = 9;
        public static final int BetterPickersDialogFragment_bpDividerColor = 7;
        public static final int BetterPickersDialogFragment_bpKeyBackground = 4;
        public static final int BetterPickersDialogFragment_bpKeyboardIndicatorColor = 8;
        public static final int BetterPickersDialogFragment_bpTextColor = 0;
        public static final int BetterPickersDialogFragment_bpTitleColor = 1;
        public static final int BetterPickersDialogFragment_bpTitleDividerColor = 6;
        /**
         * In this group only bpDoneBackgroundColor has an initializer; the other seven are blank
         * finals assigned in the static block. Under Java rules a blank final is not a constant
         * expression, so those seven cannot be switch case labels or annotation values and are
         * read at run time. An initialized field is instead copied into callers when they compile,
         * so changing it requires rebuilding those callers.
         */
        public static final int BetterPickersRadialTimePickerDialog_bpAccentColor;
        /**
         * Index 6 of the eight-entry array selects 2130772155, between bpLineColor 5 and
         * bpSelectionAlpha 7.
         */
        public static final int BetterPickersRadialTimePickerDialog_bpDoneBackgroundColor = 6;
        public static final int BetterPickersRadialTimePickerDialog_bpDoneTextColor;
        public static final int BetterPickersRadialTimePickerDialog_bpLineColor;
        public static final int BetterPickersRadialTimePickerDialog_bpMainColor1;
        public static final int BetterPickersRadialTimePickerDialog_bpMainColor2;
        public static final int BetterPickersRadialTimePickerDialog_bpMainTextColor;
        public static final int BetterPickersRadialTimePickerDialog_bpSelectionAlpha;
        /**
         * Seven indices, 0 to 6, cover the seven-entry PersianDatePicker array. minYear 0 selects
         * 2130772211 and yearRange 6 selects 2130772217.
         */
        public static final int PersianDatePicker_maxYear = 1;
        public static final int PersianDatePicker_minYear = 0;
        public static final int PersianDatePicker_selectedDay = 4;
        public static final int PersianDatePicker_selectedMonth = 3;
        public static final int PersianDatePicker_selectedYear = 2;
        public static final int PersianDatePicker_displayMonthNames = 5;
        public static final int PersianDatePicker_yearRange = 6;
        /**
         * RButton_font, RDropDown_font, REditText_font, RRadioButton_font and RTextView_font are
         * all index 0, and each of their arrays holds the single id 2130771970. All five therefore
         * read the same value from the same position.
         */
        public static final int RButton_font = 0;
        public static final int RDropDown_font = 0;
        public static final int REditText_font = 0;
        /**
         * These four indices fill positions 0 to 3 of RExpandableTextView. expanded 3 is the last
         * and selects 2130772223, and moreCaption 0 selects 2130772220.
         */
        public static final int RExpandableTextView_expanded = 3;
        public static final int RExpandableTextView_moreCaption = 0;
        public static final int RExpandableTextView_moreCaptionTextColor = 2;
        public static final int RExpandableTextView_trimLength = 1;
        /**
         * Seven indices, 0 to 6, cover RFlipImageView. isAnimated 0 selects 2130772224,
         * flipDrawable 2 selects 2130772226, and reverseRotation 6 selects the last entry,
         * 2130772230.
         */
        public static final int RFlipImageView_flipDrawable = 2;
        public static final int RFlipImageView_flipDuration = 3;
        public static final int RFlipImageView_flipInterpolator = 4;
        public static final int RFlipImageView_flipRotations = 5;
        public static final int RFlipImageView_isAnimated = 0;
        public static final int RFlipImageView_isFlipped = 1;
        public static final int RFlipImageView_reverseRotation = 6;
        /**
         * Five indices, 0 to 4, cover RImageButton; text 0 selects 2130772231 and scaleType 4
         * selects 2130772235.
         */
        public static final int RImageButton_scaleType = 4;
        public static final int RImageButton_src = 3;
        public static final int RImageButton_text = 0;
        public static final int RImageButton_textColor = 1;
        public static final int RImageButton_textSize = 2;
        /**
         * This is the only index for RImageView's one-entry array, so 0 is its only valid value
         * and selects 2130772236.
         */
        public static final int RImageView_cornerRadius = 0;
        public static final int RRadioButton_font = 0;
        /**
         * This is the only index for RRatioImageView's one-entry array; 0 selects 2130772237.
         */
        public static final int RRatioImageView_ratio = 0;
        public static final int RTextView_font = 0;
        /**
         * All sixteen arrays are blank finals created in the static block when StyleableIds is
         * first initialized. The final modifier stops the reference from being reassigned after
         * that.
         */
        public static final int[] Android;
        public static final int[] AspectRatioImageView;
        public static final int[] BetterPickersDialogFragment;
        /**
         * This name also belongs to the int StyleIds.BetterPickersRadialTimePickerDialog. The
         * nested class qualifier decides whether a caller gets this array or that style id.
         */
        public static final int[] BetterPickersRadialTimePickerDialog;
        public static final int[] PersianDatePicker;
        public static final int[] RButton;
        public static final int[] RDropDown;
        public static final int[] REditText;
        public static final int[] RExpandableTextView;
        public static final int[] RFlipImageView;
        public static final int[] RImageButton;
        /**
         * No index constants point into RImageTextView, which matches its empty array.
         */
        public static final int[] RImageTextView;
        public static final int[] RImageView;
        public static final int[] RRadioButton;
        public static final int[] RRatioImageView;
        public static final int[] RTextView;

        static {
            // Java requires each blank static final to be assigned exactly once in the static
            // initializer. Removing any of these seven assignments would stop the class from
            // compiling.
            BetterPickersRadialTimePickerDialog_bpAccentColor = 2;
            BetterPickersRadialTimePickerDialog_bpDoneTextColor = 4;
            BetterPickersRadialTimePickerDialog_bpLineColor = 5;
            BetterPickersRadialTimePickerDialog_bpMainColor1 = 0;
            BetterPickersRadialTimePickerDialog_bpMainColor2 = 1;
            BetterPickersRadialTimePickerDialog_bpMainTextColor = 3;
            BetterPickersRadialTimePickerDialog_bpSelectionAlpha = 7;
            // These are seven consecutive ids in ascending order. The index constants refer to
            // their positions, so inserting an entry shifts every later index.
            Android = new int[]{16842901, 16842902, 16842903, 16842904, 16842905, 16842906, 16842907};
            AspectRatioImageView = new int[]{2130772136, 2130772137, 2130772138};
            // Ten consecutive ids run from 2130772139 to 2130772148, one for each of the ten index
            // constants above.
            BetterPickersDialogFragment = new int[]{2130772139, 2130772140, 2130772141, 2130772142, 2130772143,
                    2130772144, 2130772145, 2130772146, 2130772147, 2130772148};
            // There are eight entries, from 2130772149 to 2130772156. bpMainColor1 0 and
            // bpMainColor2 1 take the first two, and bpSelectionAlpha 7 takes the last.
            BetterPickersRadialTimePickerDialog = new int[]{2130772149, 2130772150, 2130772151, 2130772152, 2130772153,
                    2130772154, 2130772155, 2130772156};
            // Seven consecutive ids run from 2130772211 to 2130772217, matching PersianDatePicker
            // indices 0 to 6.
            PersianDatePicker = new int[]{2130772211, 2130772212, 2130772213, 2130772214, 2130772215, 2130772216,
                    2130772217};
            // Five one-entry arrays repeat 2130771970 here and below. Each is a separate array
            // object, so they compare unequal by reference even though their contents are equal.
            RButton = new int[]{2130771970};
            RDropDown = new int[]{2130771970};
            REditText = new int[]{2130771970};
            // Four consecutive ids run from 2130772220 to 2130772223, matching RExpandableTextView
            // indices 0 to 3.
            RExpandableTextView = new int[]{2130772220, 2130772221, 2130772222, 2130772223};
            // Seven consecutive ids run from 2130772224 to 2130772230 for RFlipImageView indices 0
            // to 6.
            RFlipImageView = new int[]{2130772224, 2130772225, 2130772226, 2130772227, 2130772228, 2130772229,
                    2130772230};
            RImageButton = new int[]{2130772231, 2130772232, 2130772233, 2130772234, 2130772235};
            // This array has length zero, so indexing it at any position throws
            // ArrayIndexOutOfBoundsException.
            RImageTextView = new int[0];
            RImageView = new int[]{2130772236};
            RRadioButton = new int[]{2130771970};
            RRatioImageView = new int[]{2130772237};
            RTextView = new int[]{2130771970};
        }
    }


    /**
     * Resource ids of styles
     */
    public static final class StyleIds {
        /**
         * This blank final is assigned 2131362005 in the static block below. The Dark variant on
         * the next line is the id one above it, 2131362006.
         */
        public static final int BetterPickersRadialTimePickerDialog;
        public static final int BetterPickersRadialTimePickerDialog_Dark = 2131362006;
        public static final int TextAppearance_EditEvent_Spinner = 2131362062;
        public static final int TextAppearance_EditEvent_SpinnerButton = 2131362063;
        public static final int TextAppearance_Holo_Light_Widget_Switch = 2131362064;
        public static final int TextAppearance_RecurrencePickerStyle = 2131362065;
        public static final int aosp_ampm_label = 2131362171;
        public static final int aosp_day_of_week_label_condensed = 2131362172;
        public static final int aosp_time_label = 2131362173;
        public static final int dialog_button = 2131362177;
        public static final int dialpad = 2131362178;
        public static final int tablet_dialpad = 2131362226;
        public static final int dialpad_text = 2131362179;
        public static final int tablet_dialpad_text = 2131362227;
        public static final int label = 2131362197;
        public static final int medium_bold = 2131362200;
        public static final int medium_bold_date = 2131362201;
        public static final int medium_bold_hms = 2131362202;
        public static final int medium_light = 2131362203;
        public static final int medium_light_date = 2131362204;
        public static final int medium_light_expiration = 2131362205;
        public static final int medium_light_header = 2131362206;
        public static final int medium_light_hms = 2131362207;

        static {
            // This is the only blank final in StyleIds, so this block runs once, when StyleIds
            // itself is first initialized. That happens independently of the other nested classes'
            // static blocks.
            BetterPickersRadialTimePickerDialog = 2131362005;
        }
    }

    /**
     * Resource ids of strings
     */
    public static final class DimenIds {
        /**
         * This group holds only ints, mixing labels, descriptions, typeface names and radius or
         * text-size multiplier names. Eighteen of its members are blank finals assigned in the
         * static block at the end of the class.
         */
        public static final int acessibility_recurrence_choose_end_date_description = 2131230784;
        public static final int app_name = 2131230796;
        /**
         * The two circle radius multipliers are adjacent, 2131230816 and 2131230817, and the ampm
         * one is 2131230794. All three are set only when the static block runs.
         */
        public static final int ampm_circle_radius_multiplier;
        public static final int circle_radius_multiplier;
        public static final int circle_radius_multiplier_24HourMode;
        public static final int day_c = 2131230848;
        public static final int day_of_week_label_typeface = 2131230849;
        public static final int day_picker_description = 2131230850;
        public static final int deleted_key;
        public static final int done_label = 2131230866;
        public static final int endByDate = 2131230884;
        public static final int every_weekday = 2131230894;
        public static final int expiration_picker_seperator = 2131230896;
        public static final int hint_time_zone_search = 2131230911;
        public static final int hms_picker_hours_label = 2131230912;
        public static final int hms_picker_minutes_label = 2131230913;
        public static final int hms_picker_seconds_label = 2131230914;
        public static final int hour_picker_description;
        public static final int hours_label = 2131230917;
        public static final int hours_label_description = 2131230918;
        public static final int item_is_selected = 2131230926;
        public static final int max_error = 2131230939;
        public static final int min_error = 2131230943;
        public static final int min_max_error = 2131230944;
        public static final int minute_picker_description;
        public static final int minutes_label = 2131230946;
        public static final int minutes_label_description = 2131230947;
        public static final int month_c = 2131230951;
        public static final int monthly = 2131230952;
        public static final int no_results_found = 2131230994;
        public static final int number_delete = 2131231005;
        public static final int number_picker_minus_label = 2131231006;
        public static final int number_picker_plus_minus = 2131231007;
        public static final int number_picker_seperator = 2131231008;
        /**
         * The inner, normal and outer number-radius multipliers get consecutive ids, 2131231009 to
         * 2131231011, in that order.
         */
        public static final int numbers_radius_multiplier_inner;
        public static final int numbers_radius_multiplier_normal;
        public static final int numbers_radius_multiplier_outer;
        public static final int palestine_display_name = 2131231014;
        public static final int picker_cancel = 2131231047;
        public static final int picker_set = 2131231048;
        public static final int radial_numbers_typeface;
        public static final int recurrence_end_continously = 2131231111;
        public static final int recurrence_end_count_label = 2131231112;
        public static final int recurrence_end_date = 2131231113;
        public static final int recurrence_end_date_label = 2131231114;
        public static final int recurrence_month_pattern_by_day = 2131231115;
        public static final int sans_serif;
        public static final int save_label = 2131231134;
        public static final int searchview_description_clear = 2131231140;
        public static final int seconds_label = 2131231141;
        public static final int seconds_label_description = 2131231142;
        public static final int select_day = 2131231144;
        public static final int select_hours;
        public static final int select_minutes;
        public static final int select_year = 2131231151;
        public static final int selection_radius_multiplier;
        /**
         * The inner, normal and outer text-size multipliers likewise get consecutive ids,
         * 2131231184 to 2131231186.
         */
        public static final int text_size_multiplier_inner;
        public static final int text_size_multiplier_normal;
        public static final int text_size_multiplier_outer;
        public static final int time_picker_00_label = 2131231187;
        public static final int time_picker_30_label = 2131231188;
        public static final int time_picker_ampm_label = 2131231189;
        public static final int time_picker_time_seperator = 2131231190;
        public static final int time_placeholder;
        public static final int time_separator = 2131231192;
        public static final int timer_delete = 2131231193;
        public static final int year_c = 2131231231;
        public static final int year_picker_description = 2131231232;
        public static final int yearly_plain = 2131231233;

        static {
            // Every blank final declared above is assigned exactly once here. The order is
            // alphabetical rather than declaration order, which does not matter because no
            // assignment reads another field.
            ampm_circle_radius_multiplier = 2131230794;
            circle_radius_multiplier = 2131230816;
            circle_radius_multiplier_24HourMode = 2131230817;
            deleted_key = 2131230852;
            hour_picker_description = 2131230916;
            minute_picker_description = 2131230945;
            numbers_radius_multiplier_inner = 2131231009;
            numbers_radius_multiplier_normal = 2131231010;
            numbers_radius_multiplier_outer = 2131231011;
            radial_numbers_typeface = 2131231104;
            sans_serif = 2131231132;
            select_hours = 2131231147;
            select_minutes = 2131231149;
            selection_radius_multiplier = 2131231152;
            text_size_multiplier_inner = 2131231184;
            text_size_multiplier_normal = 2131231185;
            text_size_multiplier_outer = 2131231186;
            time_placeholder = 2131231191;
        }
    }

    /**
     * Resource ids of layouts
     */
    public static final class LayoutIds {
        /**
         * Two of the five layout ids are blank finals. radial_time_header_label, 2130968691, falls
         * between the two assigned below, 2130968690 and 2130968692.
         */
        public static final int activity_splash = 2130968605;
        public static final int radial_date_time_picker_dialog;
        public static final int radial_time_header_label = 2130968691;
        public static final int radial_time_picker_dialog;
        public static final int sl_persian_date_picker = 2130968703;

        static {
            // This block runs when LayoutIds is first initialized. Reading an initialized constant
            // such as activity_splash does not trigger it, because Java folds that value into the
            // caller.
            radial_date_time_picker_dialog = 2130968690;
            radial_time_picker_dialog = 2130968692;
        }
    }

    /**
     * Resource ids of ids in layout files
     */
    public static final class ViewIds {
        /**
         * ampm_label is declared before ampm_hitspace but assigned after it below. Their values,
         * 2131624461 and 2131624460, also do not follow declaration order.
         */
        public static final int ampm_label;
        public static final int ampm_hitspace;
        /**
         * center_view, 2131624454, falls inside the run of ids assigned in the static block.
         * Initialized and blank members therefore interleave by value, not by kind.
         */
        public static final int center_view = 2131624454;
        public static final int date_keyboard = 2131623942;
        public static final int date_month_int = 2131623943;
        public static final int date_picker_picker;
        public static final int dayNumberPicker = 2131624486;
        public static final int separator;
        public static final int done_button;
        public static final int line;
        public static final int height = 2131623984;
        public static final int hour_space;
        public static final int hours;
        public static final int image_view_id = 2131623946;
        public static final int minutes;
        public static final int minutes_space;
        public static final int monthNumberPicker = 2131624485;
        public static final int none = 2131623972;
        public static final int ly = 2131624443;
        public static final int numbers_key = 2131623947;
        public static final int progress_bar_id = 2131623948;
        public static final int radial_live_bt;
        public static final int sc = 2131624445;
        public static final int time_display;
        public static final int time_display_background;
        public static final int time_header;
        public static final int time_machine;
        public static final int time_machine_holder;
        public static final int time_picker;
        public static final int time_picker_dialog;
        public static final int width = 2131623985;
        public static final int x = 2131624009;
        public static final int y = 2131624010;
        public static final int yearNumberPicker = 2131624484;
        public static final int z = 2131624011;

        static {
            // Eighteen blank finals are assigned here, one line each. No two ViewIds members share
            // a value, so each id maps back to exactly one name.
            ampm_hitspace = 2131624460;
            ampm_label = 2131624461;
            date_picker_picker = 2131624102;
            done_button = 2131624452;
            // hour_space 2131624455, separator 2131624456, hours 2131624457, minutes_space
            // 2131624458 and minutes 2131624459 form one consecutive run.
            hour_space = 2131624455;
            hours = 2131624457;
            line = 2131624462;
            minutes = 2131624459;
            minutes_space = 2131624458;
            radial_live_bt = 2131624447;
            separator = 2131624456;
            time_display = 2131624453;
            time_display_background = 2131624450;
            // time_header 2131624444, time_picker_dialog 2131624446 and radial_live_bt 2131624447
            // are close in value. time_machine, time_machine_holder, time_display_background and
            // time_picker continue the run from 2131624448 to 2131624451.
            time_header = 2131624444;
            time_machine = 2131624448;
            time_machine_holder = 2131624449;
            time_picker = 2131624451;
            time_picker_dialog = 2131624446;
        }
    }


    /**
     * Resource ids of color
     */
    public static final class ColorIds {
        /**
         * Seven members of this class are blank finals assigned in the static block; the rest take
         * their value where declared.
         */
        public static final int calendar_header = 2131492901;
        public static final int default_button_background_dark = 2131492916;
        public static final int default_divider_color_dark = 2131492923;
        public static final int default_keyboard_indicator_color_dark = 2131492925;
        public static final int default_button_background_light = 2131492917;
        public static final int default_divider_color_light = 2131492924;
        public static final int default_keyboard_indicator_color_light = 2131492926;
        public static final int default_button_background_pressed_dark = 2131492918;
        public static final int default_text_color_holo_dark = 2131492929;
        public static final int default_button_background_pressed_light = 2131492919;
        public static final int default_text_color_holo_light = 2131492931;
        /**
         * done_text_color_dark 2131493102 and done_text_color 2131493101 lie well above their
         * disabled and normal siblings, which run from 2131492942 to 2131492945.
         */
        public static final int done_text_color_dark = 2131493102;
        public static final int done_text_color_dark_disabled = 2131492942;
        public static final int done_text_color_dark_normal = 2131492943;
        public static final int done_text_color = 2131493101;
        public static final int done_text_color_disabled = 2131492944;
        public static final int done_text_color_normal = 2131492945;
        public static final int circle_background;
        public static final int date_picker_view_animator = 2131492915;
        public static final int date_picker_selector = 2131493097;
        public static final int date_picker_year_selector = 2131493098;
        public static final int ampm_text_color;
        public static final int numbers_text_color;
        public static final int neutral_pressed = 2131492985;
        public static final int recurrence_picker_background = 2131493011;
        public static final int recurrence_bubble_text_normal = 2131493010;
        public static final int recurrence_bubble_text_color = 2131493103;
        public static final int recurrence_spinner_text_color = 2131493104;
        public static final int orange_disabled = 2131492993;
        public static final int calendar_selected_date_text = 2131492902;
        public static final int yellow = 2131493049;
        public static final int yellow_pressed = 2131493051;
        /**
         * The bp-prefixed colors form one consecutive block of twelve ids, 2131492878 to
         * 2131492889, sorted by name. Four of them are blank finals: bpTransparent_black, bpWhite,
         * bpBlue and bpLine_background.
         */
        public static final int bpTransparent_black;
        public static final int bpDark_gray = 2131492880;
        public static final int bpDarker_blue = 2131492881;
        public static final int bpLight_gray = 2131492882;
        public static final int bpWhite;
        public static final int bpBlue;
        public static final int bpRed = 2131492885;
        public static final int bpLine_background;
        public static final int bpLine_dark = 2131492884;
        public static final int bpBlue_focused = 2131492879;
        public static final int bpRed_focused = 2131492886;
        public static final int bpTransparent = 2131492887;
        public static final int done_disabled_dark = 2131492941;
        public static final int date_picker_text_normal = 2131492914;
        public static final int dialog_text_color_holo_light = 2131493100;
        public static final int default_text_color_holo_dark_disabled = 2131492930;
        public static final int dialog_text_color_holo_dark = 2131493099;
        public static final int default_text_color_holo_light_disabled = 2131492932;

        static {
            // This block runs once, on the first use of ColorIds that triggers initialization.
            // Reading an initialized constant such as yellow may not trigger it, because Java
            // copies constant values into the caller at compile time.
            ampm_text_color = 2131492873;
            bpBlue = 2131492878;
            bpLine_background = 2131492883;
            bpTransparent_black = 2131492888;
            bpWhite = 2131492889;
            circle_background = 2131492903;
            numbers_text_color = 2131492992;
        }
    }
}

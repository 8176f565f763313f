/*
 * Holds named int constants for view ids. As public static final ints they are compile-time
 * constants, so the compiler copies their values into any class that reads them, and changing a
 * value here has no effect on those classes until they are recompiled. Each value is distinct, and
 * the list ascends by value except VersionNameDesc, which sits at the end with the smallest value.
 * Position in the file therefore does not show where a value falls.
 */
package app.update;

public final class ViewIds {
    public static final int action_bar = 2131165230;
    public static final int action_bar_activity_content = 2131165231;
    public static final int action_bar_container = 2131165232;
    public static final int action_bar_root = 2131165233;
    public static final int action_bar_spinner = 2131165234;
    public static final int action_bar_subtitle = 2131165235;
    public static final int action_bar_title = 2131165236;


    public static final int action_container = 2131165237;

    public static final int action_context_bar = 2131165238;

    public static final int action_divider = 2131165239;
    public static final int action_image = 2131165240;
    public static final int action_menu_divider = 2131165241;
    public static final int action_menu_presenter = 2131165242;
    public static final int action_mode_bar = 2131165243;
    public static final int action_mode_bar_stub = 2131165244;
    public static final int action_mode_close_button = 2131165245;
    public static final int action_text = 2131165246;
    public static final int actions = 2131165247;
    public static final int activity_chooser_view_content = 2131165248;
    public static final int add = 2131165250;
    public static final int alertTitle = 2131165251;

    public static final int async = 2131165259;
    public static final int blocking = 2131165268;
    public static final int bottom = 2131165269;
    public static final int btn_force_update = 2131165272;

    public static final int btn_ignore = 2131165275;

    public static final int btn_optional_to_update = 2131165277;
    public static final int buttonPanel = 2131165280;

    public static final int checkbox = 2131165288;

    public static final int checkbox_control = 2131165290;
    public static final int checkbox_pannel = 2131165291;
    public static final int chronometer = 2131165293;

    public static final int content = 2131165303;
    public static final int contentPanel = 2131165304;

    public static final int custom = 2131165309;
    public static final int customPanel = 2131165310;

    public static final int decor_content_parent = 2131165313;
    public static final int default_activity_button = 2131165314;

    public static final int descScroll = 2131165319;

    public static final int dialog_view = 2131165321;

    public static final int edit_query = 2131165337;
    public static final int end = 2131165339;
    public static final int expand_activities_button = 2131165341;
    public static final int expanded_menu = 2131165342;
    public static final int forever = 2131165347;

    public static final int group_divider = 2131165357;
    public static final int home = 2131165361;
    public static final int icon = 2131165366;
    public static final int icon_group = 2131165367;

    public static final int image = 2131165371;
    public static final int info = 2131165372;

    public static final int italic = 2131165379;

    public static final int item_touch_helper_previous_elevation = 2131165386;
    public static final int ivState = 2131165387;

    public static final int left = 2131165393;


    public static final int line1 = 2131165395;
    public static final int line3 = 2131165396;
    public static final int listMode = 2131165398;
    public static final int list_item = 2131165399;
    public static final int ll_main = 2131165400;
    public static final int ll_update_optional = 2131165401;
    public static final int ll_update_progress = 2131165402;
    public static final int message = 2131165407;


    public static final int multiply = 2131165410;


    public static final int none = 2131165415;
    public static final int normal = 2131165416;
    public static final int notification_background = 2131165417;
    public static final int notification_main_column = 2131165418;
    public static final int notification_main_column_container = 2131165419;

    public static final int parentPanel = 2131165429;
    public static final int pbProgress = 2131165442;

    public static final int progress_circular = 2131165453;
    public static final int progress_horizontal = 2131165454;
    public static final int radio = 2131165456;

    public static final int right = 2131165464;
    public static final int right_icon = 2131165465;


    public static final int right_side = 2131165466;

    public static final int screen = 2131165468;
    public static final int scrollIndicatorDown = 2131165469;
    public static final int scrollIndicatorUp = 2131165470;
    public static final int scrollView = 2131165471;
    public static final int search_badge = 2131165472;
    public static final int search_bar = 2131165473;
    public static final int search_button = 2131165474;
    public static final int search_close_btn = 2131165475;
    public static final int search_edit_frame = 2131165478;
    public static final int search_go_btn = 2131165479;
    public static final int search_mag_icon = 2131165482;
    public static final int search_plate = 2131165483;
    public static final int search_src_text = 2131165484;
    public static final int search_voice_btn = 2131165486;
    public static final int select_dialog_listview = 2131165487;
    public static final int shortcut = 2131165498;

    public static final int spacer = 2131165504;
    public static final int split_action_bar = 2131165508;


    public static final int src_atop = 2131165512;
    public static final int src_in = 2131165513;
    public static final int src_over = 2131165514;
    public static final int start = 2131165516;
    public static final int submenuarrow = 2131165522;
    public static final int submit_area = 2131165523;

    public static final int tabMode = 2131165525;


    public static final int tag_transition_group = 2131165536;
    public static final int tag_unhandled_key_event_manager = 2131165537;
    public static final int tag_unhandled_key_listeners = 2131165538;
    public static final int text = 2131165539;
    public static final int text2 = 2131165540;
    public static final int textSpacerNoButtons = 2131165541;
    public static final int textSpacerNoTitle = 2131165542;

    public static final int time = 2131165548;
    public static final int title = 2131165550;
    public static final int titleDividerNoCustom = 2131165551;

    public static final int title_template = 2131165554;

    public static final int toast_message = 2131165555;
    public static final int top = 2131165557;

    public static final int topPanel = 2131165558;
    public static final int tv_progress = 2131165563;
    public static final int uniform = 2131165565;
    public static final int up = 2131165567;
    public static final int upgradeDesc = 2131165568;
    public static final int upgradeDescTitle = 2131165569;
    public static final int upgradeIcon = 2131165570;

    public static final int VersionNameDesc = 2131165194;
    public static final int waiting = 2131165584;
    public static final int wrap_content = 2131165589;

    /**
     * Every field is static, so an instance carries no state.
     */
    public ViewIds() {
    }
}

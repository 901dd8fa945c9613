package com.example.light_wings;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int blue_dark = 2131034146;
        public static int blue_light = 2131034147;
        public static int purple_200 = 2131034843;
        public static int purple_500 = 2131034844;
        public static int purple_700 = 2131034845;
        public static int teal_200 = 2131034858;
        public static int teal_700 = 2131034859;
        public static int white = 2131034864;
        public static int yellow = 2131034865;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;
        public static int fab_margin = 2131099794;
        public static int nav_header_height = 2131100403;
        public static int nav_header_vertical_spacing = 2131100404;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int at_circle_outline = 2131165304;
        public static int at_outline = 2131165305;
        public static int baseline_airplanemode_active_24 = 2131165308;
        public static int call = 2131165317;
        public static int camera = 2131165318;
        public static int cloud = 2131165319;
        public static int globe = 2131165325;
        public static int ic_launcher_background = 2131165336;
        public static int ic_launcher_foreground = 2131165337;
        public static int ic_menu_camera = 2131165341;
        public static int ic_menu_gallery = 2131165342;
        public static int ic_menu_slideshow = 2131165343;
        public static int light_wings2023_8447a8d6 = 2131165349;
        public static int side_nav_bar = 2131165422;
        public static int stopwatch_outline = 2131165423;
        public static int stopwatch_sharp = 2131165424;
        public static int weather_icons_png_white = 2131165428;

        private drawable() {
        }
    }

    public static final class id {
        public static int app_bar_main = 2131230802;
        public static int blockzeitLabel = 2131230816;
        public static int dateTextView = 2131230863;
        public static int drawer_layout = 2131230892;
        public static int elapsedTimeTextView = 2131230901;
        public static int endCounterEditText = 2131230905;
        public static int fab = 2131230912;
        public static int fab2 = 2131230913;
        public static int fab3 = 2131230914;
        public static int fetchEdvkRadiusButton = 2131230916;
        public static int fetchNotamButton = 2131230917;
        public static int guideline_vertical_times = 2131230943;
        public static int hobbsEndeLabel = 2131230948;
        public static int hobbsStartLabel = 2131230949;
        public static int icaoEditText = 2131230954;
        public static int icaoInputLayout = 2131230955;
        public static int icaoLocationTextView = 2131230956;
        public static int imageView = 2131230963;
        public static int landingTimeTextView = 2131230977;
        public static int landingsCountTextView = 2131230978;
        public static int loadingProgressBar = 2131230988;
        public static int mobile_navigation = 2131231020;
        public static int nav_blockzeit = 2131231052;
        public static int nav_gallery = 2131231054;
        public static int nav_home = 2131231055;
        public static int nav_host_fragment_content_main = 2131231057;
        public static int nav_metar = 2131231058;
        public static int nav_notam = 2131231059;
        public static int nav_slideshow = 2131231060;
        public static int nav_view = 2131231061;
        public static int nav_weather = 2131231062;
        public static int notamEffectiveDateTextView = 2131231078;
        public static int notamNumberTextView = 2131231079;
        public static int notamRecyclerView = 2131231080;
        public static int notamTextTextView = 2131231081;
        public static int okayButton = 2131231086;
        public static int pressureTextView = 2131231108;
        public static int startCounterEditText = 2131231190;
        public static int startTimeTextView = 2131231192;
        public static int statusTextView = 2131231197;
        public static int swapaddButton = 2131231203;
        public static int textView = 2131231225;
        public static int togglePressureButton = 2131231240;
        public static int toolbar = 2131231241;
        public static int webviewGallery = 2131231268;
        public static int webviewHome = 2131231269;
        public static int webviewMetar = 2131231270;
        public static int webviewSlideshow = 2131231271;
        public static int webviewWeather = 2131231272;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int app_bar_main = 2131427357;
        public static int content_main = 2131427358;
        public static int fragment_blockzeit = 2131427375;
        public static int fragment_gallery = 2131427376;
        public static int fragment_home = 2131427377;
        public static int fragment_metar = 2131427378;
        public static int fragment_notam = 2131427379;
        public static int fragment_slideshow = 2131427380;
        public static int fragment_weather = 2131427381;
        public static int item_notam = 2131427384;
        public static int nav_header_main = 2131427436;

        private layout() {
        }
    }

    public static final class menu {
        public static int activity_main_drawer = 2131558400;
        public static int main = 2131558401;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static int mobile_navigation = 2131689472;

        private navigation() {
        }
    }

    public static final class string {
        public static int action_settings = 2131820571;
        public static int app_name = 2131820573;
        public static int button_fetch_notams = 2131820581;
        public static int button_okay = 2131820582;
        public static int cancel = 2131820590;
        public static int current_altitude_format = 2131820597;
        public static int current_altitude_not_available = 2131820598;
        public static int error_fetching_notams = 2131820604;
        public static int error_network_notams = 2131820606;
        public static int grant = 2131820610;
        public static int hello_blank_fragment = 2131820611;
        public static int initial_altitude_value_meters = 2131820616;
        public static int initial_date_value = 2131820617;
        public static int initial_landing_time_value = 2131820618;
        public static int initial_start_time_value = 2131820619;
        public static int initial_time_value = 2131820620;
        public static int label_date = 2131820622;
        public static int label_end_counter = 2131820623;
        public static int label_icao_code = 2131820624;
        public static int label_landing_time_utc = 2131820625;
        public static int label_runtime = 2131820626;
        public static int label_start_counter = 2131820627;
        public static int label_start_time_utc = 2131820628;
        public static int landings_count_format = 2131820629;
        public static int landings_count_initial = 2131820630;
        public static int menu_blockzeit = 2131820668;
        public static int menu_gallery = 2131820669;
        public static int menu_home = 2131820670;
        public static int menu_metar = 2131820671;
        public static int menu_notam = 2131820672;
        public static int menu_slideshow = 2131820673;
        public static int menu_weather = 2131820674;
        public static int nav_header_desc = 2131820739;
        public static int nav_header_subtitle = 2131820740;
        public static int nav_header_title = 2131820741;
        public static int navigation_drawer_close = 2131820742;
        public static int navigation_drawer_open = 2131820743;
        public static int permission_denied_location = 2131820753;
        public static int permission_denied_notifications = 2131820754;
        public static int permission_redirect_settings_message = 2131820755;
        public static int permission_required_title = 2131820756;
        public static int permissions_needed_for_service = 2131820757;
        public static int permissions_needed_rationale = 2131820758;
        public static int settings = 2131820766;
        public static int start_pressure_measurement = 2131820769;
        public static int status_no_notams_found = 2131820771;
        public static int stop_pressure_measurement = 2131820772;
        public static int toast_data_load_error = 2131820776;
        public static int toast_data_loaded = 2131820777;
        public static int toast_data_saved = 2131820778;
        public static int toast_error_empty_inputs = 2131820779;
        public static int toast_error_end_before_start = 2131820780;
        public static int toast_error_invalid_numeric = 2131820781;
        public static int toast_error_negative_values = 2131820782;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Lightwings = 2131886625;
        public static int Theme_Lightwings_AppBarOverlay = 2131886626;
        public static int Theme_Lightwings_NoActionBar = 2131886627;
        public static int Theme_Lightwings_PopupOverlay = 2131886628;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;

        private xml() {
        }
    }
}

package com.obdavex.notes;

public final class R {

    private R() {
    }

    public static final class color {

        public static int launcher_background = 0x7f020004;

        private color() {
        }
    }

    public static final class drawable {

        public static int ic_back = 0x7f040000;

        public static int ic_book = 0x7f040001;

        public static int ic_calendar = 0x7f040002;

        public static int ic_camera = 0x7f040009;

        public static int ic_chevron_right = 0x7f04000a;

        public static int ic_delete = 0x7f04003e;

        public static int ic_gallery = 0x7f04000b;

        public static int ic_heart = 0x7f04000c;

        public static int ic_help = 0x7f04000d;

        public static int ic_info = 0x7f04000e;

        public static int ic_key = 0x7f04000f;

        public static int ic_launcher_foreground = 0x7f040010;

        public static int ic_moon = 0x7f040011;

        public static int ic_more = 0x7f040012;

        public static int ic_note = 0x7f040013;

        public static int ic_palette = 0x7f040014;

        public static int ic_pencil = 0x7f040015;

        public static int ic_plus = 0x7f040016;

        public static int ic_rename = 0x7f04003f;

        public static int ic_send = 0x7f040017;

        public static int ic_settings = 0x7f040018;

        public static int ic_sparkle = 0x7f040019;

        public static int ic_sun = 0x7f04001a;

        public static int ic_tools = 0x7f04001b;

        public static int whale_01_01 = 0x7f040029;

        public static int whale_01_02 = 0x7f04002a;

        public static int whale_01_03 = 0x7f04002b;

        public static int whale_01_04 = 0x7f04002c;

        public static int whale_01_05 = 0x7f04002d;

        public static int whale_01_06 = 0x7f04002e;

        public static int whale_01_07 = 0x7f04002f;

        public static int whale_01_08 = 0x7f040030;

        public static int whale_01_09 = 0x7f040031;

        public static int whale_01_15 = 0x7f040040;

        public static int whale_01_16 = 0x7f040041;

        public static int whale_01_17 = 0x7f040042;

        public static int whale_01_18 = 0x7f040043;

        public static int whale_01_19 = 0x7f040044;

        public static int whale_02_01 = 0x7f040032;

        public static int whale_02_02 = 0x7f040033;

        public static int whale_02_03 = 0x7f040034;

        public static int whale_02_04 = 0x7f040035;

        public static int whale_02_05 = 0x7f040036;

        public static int whale_02_06 = 0x7f040037;

        public static int whale_02_07 = 0x7f040038;

        public static int whale_02_08 = 0x7f040039;

        public static int whale_02_09 = 0x7f04003a;

        public static int whale_02_10 = 0x7f04003b;

        public static int whale_02_11 = 0x7f04003c;

        public static int whale_02_12 = 0x7f04003d;

        private drawable() {
        }
    }

    public static final class font {

        public static int noto_sans_sc_medium = 0x7f050000;

        public static int noto_sans_sc_regular = 0x7f050001;

        private font() {
        }
    }

    public static final class mipmap {

        public static int ic_launcher = 0x7f090000;

        private mipmap() {
        }
    }

    public static final class string {

        public static int about = 0x7f0a0000;

        public static int add_to_review = 0x7f0a0001;

        public static int added_to_review = 0x7f0a0002;

        public static int advanced = 0x7f0a0003;

        public static int advanced_hint = 0x7f0a0004;

        public static int ai_section = 0x7f0a0005;

        public static int already_in_review = 0x7f0a0006;

        public static int api_guide = 0x7f0a000a;

        public static int api_guide_title = 0x7f0a000b;

        public static int app_name = 0x7f0a000c;

        public static int appearance = 0x7f0a000d;

        public static int archive = 0x7f0a000e;

        public static int archive_empty = 0x7f0a000f;

        public static int archive_title = 0x7f0a0010;

        public static int archived = 0x7f0a0011;

        public static int art_credit = 0x7f0a0012;

        public static int attach_diagnostics = 0x7f0a0013;

        public static int attach_original = 0x7f0a0014;

        public static int attach_scratchpad = 0x7f0a0015;

        public static int attached_count = 0x7f0a0016;

        public static int available_models = 0x7f0a0017;

        public static int avatar_failed = 0x7f0a0018;

        public static int avatar_hint = 0x7f0a0019;

        public static int avatar_reset = 0x7f0a001a;

        public static int avatar_saved = 0x7f0a001b;

        public static int back = 0x7f0a001c;

        public static int back_to_source = 0x7f0a001d;

        public static int browser_unavailable = 0x7f0a001e;

        public static int builtin_prompts = 0x7f0a001f;

        public static int builtin_prompts_hint = 0x7f0a0020;

        public static int busy = 0x7f0a0021;

        public static int camera = 0x7f0a0029;

        public static int camera_unavailable = 0x7f0a002a;

        public static int cancel = 0x7f0a002b;

        public static int cancel_reply = 0x7f0a002c;

        public static int cancelled = 0x7f0a002d;

        public static int change_key = 0x7f0a002e;

        public static int chapter = 0x7f0a002f;

        public static int chapter_hint = 0x7f0a01ee;

        public static int chapter_numbered = 0x7f0a01ef;

        public static int chat_image = 0x7f0a0030;

        public static int check_update = 0x7f0a0031;

        public static int checking_update = 0x7f0a0032;

        public static int choose_avatar = 0x7f0a0033;

        public static int choose_image = 0x7f0a0034;

        public static int choose_reference = 0x7f0a0035;

        public static int choose_session = 0x7f0a0036;

        public static int choose_template = 0x7f0a0037;

        public static int clear_key = 0x7f0a0038;

        public static int clear_key_body = 0x7f0a0039;

        public static int clear_key_title = 0x7f0a003a;

        public static int close = 0x7f0a003b;

        public static int confirm = 0x7f0a003e;

        public static int connected_status = 0x7f0a01f0;

        public static int connection_auth_failed = 0x7f0a003f;

        public static int connection_failed = 0x7f0a0040;

        public static int connection_ok = 0x7f0a0041;

        public static int connection_scope = 0x7f0a0042;

        public static int context_too_large = 0x7f0a0043;

        public static int copied = 0x7f0a0044;

        public static int copy = 0x7f0a0045;

        public static int copy_group_number = 0x7f0a0046;

        public static int copy_math_source = 0x7f0a0047;

        public static int copy_report_id = 0x7f0a0048;

        public static int course_handbook = 0x7f0a0049;

        public static int course_review = 0x7f0a004a;

        public static int courses = 0x7f0a004b;

        public static int crash_body = 0x7f0a004c;

        public static int crash_ignore = 0x7f0a004d;

        public static int crash_title = 0x7f0a004e;

        public static int crash_view = 0x7f0a004f;

        public static int create = 0x7f0a0050;

        public static int dark_mode = 0x7f0a0051;

        public static int deepseek_avatar = 0x7f0a0052;

        public static int default_model = 0x7f0a0054;

        public static int default_model_hint = 0x7f0a0055;

        public static int default_suffix = 0x7f0a0057;

        public static int default_template = 0x7f0a0058;

        public static int delete = 0x7f0a0059;

        public static int delete_failed = 0x7f0a005a;

        public static int delete_lesson_body = 0x7f0a005b;

        public static int delete_named = 0x7f0a005c;

        public static int delete_note = 0x7f0a005d;

        public static int delete_note_body = 0x7f0a005e;

        public static int delete_note_title = 0x7f0a005f;

        public static int delete_notebook_body = 0x7f0a0060;

        public static int delete_review_confirm = 0x7f0a0061;

        public static int delete_review_record = 0x7f0a0062;

        public static int delete_session = 0x7f0a01f1;

        public static int delete_template_body = 0x7f0a0063;

        public static int delete_template_title = 0x7f0a0064;

        public static int delete_thread = 0x7f0a0065;

        public static int delete_thread_body = 0x7f0a0066;

        public static int delete_thread_title = 0x7f0a0067;

        public static int deleted_source = 0x7f0a0068;

        public static int diagnostics_none = 0x7f0a0069;

        public static int discard_feedback = 0x7f0a006a;

        public static int discarded = 0x7f0a006b;

        public static int discussion_title = 0x7f0a006c;

        public static int dismiss = 0x7f0a006d;

        public static int display_settings = 0x7f0a006e;

        public static int document_add_bookmark = 0x7f0a006f;

        public static int document_bookmark_missing = 0x7f0a0070;

        public static int document_bookmarks = 0x7f0a0071;

        public static int document_delete_body = 0x7f0a0072;

        public static int document_empty = 0x7f0a0073;

        public static int document_format = 0x7f0a0074;

        public static int document_import = 0x7f0a0075;

        public static int document_import_failed = 0x7f0a0076;

        public static int document_intro = 0x7f0a0077;

        public static int document_outline = 0x7f0a0078;

        public static int document_save_conflict = 0x7f0a0079;

        public static int document_save_failed = 0x7f0a007a;

        public static int edit = 0x7f0a007c;

        public static int edit_course = 0x7f0a007d;

        public static int edit_note = 0x7f0a007e;

        public static int edit_practice = 0x7f0a007f;

        public static int edit_review_record = 0x7f0a0080;

        public static int edit_template = 0x7f0a0081;

        public static int endpoint = 0x7f0a0082;

        public static int enter_key = 0x7f0a0083;

        public static int error_auth = 0x7f0a0084;

        public static int error_empty = 0x7f0a0085;

        public static int error_image = 0x7f0a0086;

        public static int error_key = 0x7f0a0087;

        public static int error_large = 0x7f0a0088;

        public static int error_network = 0x7f0a0089;

        public static int error_quota = 0x7f0a008a;

        public static int error_response = 0x7f0a008b;

        public static int error_server = 0x7f0a008c;

        public static int expand = 0x7f0a008d;

        public static int expand_number = 0x7f0a008e;

        public static int export_failed = 0x7f0a008f;

        public static int export_html = 0x7f0a0090;

        public static int exported = 0x7f0a0091;

        public static int feature_chat = 0x7f0a0092;

        public static int feature_study = 0x7f0a0093;

        public static int features_hint = 0x7f0a0094;

        public static int features_section = 0x7f0a0095;

        public static int feedback_bad_response = 0x7f0a0096;

        public static int feedback_conflict = 0x7f0a0097;

        public static int feedback_counter = 0x7f0a0098;

        public static int feedback_description = 0x7f0a0099;

        public static int feedback_expired = 0x7f0a009a;

        public static int feedback_notice = 0x7f0a009b;

        public static int feedback_offline = 0x7f0a009c;

        public static int feedback_preview_title = 0x7f0a009d;

        public static int feedback_rate_limited = 0x7f0a009e;

        public static int feedback_received = 0x7f0a009f;

        public static int feedback_rejected = 0x7f0a00a0;

        public static int feedback_title = 0x7f0a00a1;

        public static int feedback_too_large = 0x7f0a00a2;

        public static int feedback_unavailable = 0x7f0a00a3;

        public static int feedback_unconfirmed = 0x7f0a00a4;

        public static int filter_all = 0x7f0a00a5;

        public static int follow_number = 0x7f0a00a6;

        public static int follow_system = 0x7f0a00a7;

        public static int follow_up = 0x7f0a00a8;

        public static int font_license = 0x7f0a00a9;

        public static int gallery = 0x7f0a00aa;

        public static int general_chat = 0x7f0a00ab;

        public static int general_chat_hint = 0x7f0a00ac;

        public static int general_chat_tag = 0x7f0a00ad;

        public static int general_chat_welcome = 0x7f0a00ae;

        public static int generating = 0x7f0a00af;

        public static int generating_elsewhere = 0x7f0a00b0;

        public static int generation_failed = 0x7f0a00b1;

        public static int group_card_hint = 0x7f0a00b2;

        public static int guided_template_name = 0x7f0a00b3;

        public static int hide_advanced = 0x7f0a00b4;

        public static int home_images = 0x7f0a00b5;

        public static int home_images_hint = 0x7f0a00b6;

        public static int image_failed = 0x7f0a00b7;

        public static int image_import_failed_count = 0x7f0a00b8;

        public static int image_reset = 0x7f0a00b9;

        public static int image_saved = 0x7f0a00ba;

        public static int importing_photos = 0x7f0a00bb;

        public static int instruction = 0x7f0a00be;

        public static int invalid_image = 0x7f0a00bf;

        public static int jump_question = 0x7f0a00c0;

        public static int jump_to_question = 0x7f0a00c1;

        public static int key_cleared = 0x7f0a00c2;

        public static int key_hero_body = 0x7f0a00c3;

        public static int key_missing = 0x7f0a00c4;

        public static int key_needed = 0x7f0a00c5;

        public static int key_private = 0x7f0a00c6;

        public static int key_ready = 0x7f0a00c7;

        public static int key_saved = 0x7f0a00c8;

        public static int key_settings = 0x7f0a00c9;

        public static int knowledge_changed = 0x7f0a00ca;

        public static int knowledge_preview = 0x7f0a00cb;

        public static int knowledge_unavailable = 0x7f0a00cc;

        public static int language = 0x7f0a00cd;

        public static int language_auto = 0x7f0a00ce;

        public static int lesson_deleted = 0x7f0a00cf;

        public static int lesson_notes = 0x7f0a00d0;

        public static int lesson_numbered = 0x7f0a01f2;

        public static int light_mode = 0x7f0a00d1;

        public static int link_course = 0x7f0a00d2;

        public static int linked_course = 0x7f0a00d3;

        public static int loading = 0x7f0a00d4;

        public static int mastered = 0x7f0a0126;

        public static int mistake = 0x7f0a0127;

        public static int mistake_hint = 0x7f0a0128;

        public static int model_directory = 0x7f0a0129;

        public static int model_id = 0x7f0a012a;

        public static int model_name = 0x7f0a012b;

        public static int more_options = 0x7f0a012c;

        public static int my_solution = 0x7f0a012d;

        public static int name = 0x7f0a012e;

        public static int new_course = 0x7f0a0130;

        public static int new_notebook = 0x7f0a0131;

        public static int new_practice = 0x7f0a0132;

        public static int new_review_record = 0x7f0a0133;

        public static int new_session = 0x7f0a0134;

        public static int new_template = 0x7f0a0135;

        public static int no_reference = 0x7f0a0136;

        public static int no_template = 0x7f0a0137;

        public static int none = 0x7f0a0138;

        public static int note_content = 0x7f0a013a;

        public static int note_deleted = 0x7f0a013b;

        public static int note_number = 0x7f0a013c;

        public static int notebooks_empty = 0x7f0a013d;

        public static int notice = 0x7f0a013e;

        public static int open_deepseek = 0x7f0a013f;

        public static int open_download_page = 0x7f0a0140;

        public static int parent_missing = 0x7f0a0141;

        public static int parent_removed = 0x7f0a0142;

        public static int photo = 0x7f0a0143;

        public static int photo_count = 0x7f0a0144;

        public static int photo_incomplete = 0x7f0a0145;

        public static int photo_loading = 0x7f0a0146;

        public static int photo_missing = 0x7f0a0147;

        public static int photo_placeholder = 0x7f0a0148;

        public static int photos_missing_count = 0x7f0a0149;

        public static int photos_removed = 0x7f0a014a;

        public static int practice_books = 0x7f0a014b;

        public static int preview_description_label = 0x7f0a014c;

        public static int preview_diagnostics_label = 0x7f0a014d;

        public static int preview_feedback = 0x7f0a014e;

        public static int preview_note = 0x7f0a014f;

        public static int prompt_custom = 0x7f0a0150;

        public static int prompt_default = 0x7f0a0151;

        public static int prompt_study = 0x7f0a0152;

        public static int prompt_summary = 0x7f0a0153;

        public static int qq_group = 0x7f0a0154;

        public static int qq_group_hint = 0x7f0a0155;

        public static int question_hint = 0x7f0a0156;

        public static int question_missing = 0x7f0a0157;

        public static int question_number = 0x7f0a0158;

        public static int question_required = 0x7f0a0159;

        public static int random_avatar = 0x7f0a015a;

        public static int reading_preview = 0x7f0a015d;

        public static int reasoning_effort = 0x7f0a015e;

        public static int reference_empty_hint = 0x7f0a015f;

        public static int reference_gone = 0x7f0a0160;

        public static int reference_none = 0x7f0a0161;

        public static int reference_number = 0x7f0a0162;

        public static int reference_removed = 0x7f0a0163;

        public static int reference_selected = 0x7f0a0164;

        public static int remove = 0x7f0a0165;

        public static int remove_photo_number = 0x7f0a0166;

        public static int rename = 0x7f0a0167;

        public static int rename_session = 0x7f0a0168;

        public static int replace_key = 0x7f0a0169;

        public static int reply_cancelled = 0x7f0a016a;

        public static int reply_failed = 0x7f0a016b;

        public static int reply_interrupted = 0x7f0a016c;

        public static int reply_number = 0x7f0a016d;

        public static int reply_pending = 0x7f0a016e;

        public static int reply_target = 0x7f0a016f;

        public static int response_language = 0x7f0a0170;

        public static int restore = 0x7f0a0171;

        public static int restore_default = 0x7f0a0172;

        public static int retake = 0x7f0a0173;

        public static int retry = 0x7f0a0174;

        public static int retry_feedback = 0x7f0a0175;

        public static int retry_knowledge_choice = 0x7f0a0176;

        public static int retry_template = 0x7f0a0177;

        public static int retry_without_knowledge = 0x7f0a0178;

        public static int review_empty = 0x7f0a0179;

        public static int review_manual = 0x7f0a017a;

        public static int review_notes = 0x7f0a017b;

        public static int review_source = 0x7f0a017c;

        public static int review_source_deleted = 0x7f0a017d;

        public static int review_status = 0x7f0a017e;

        public static int review_topic = 0x7f0a017f;

        public static int save = 0x7f0a0180;

        public static int save_failed = 0x7f0a0181;

        public static int saved = 0x7f0a0182;

        public static int saving = 0x7f0a0183;

        public static int scratchpad = 0x7f0a0184;

        public static int scratchpad_hint = 0x7f0a0185;

        public static int scroll_formula = 0x7f0a0186;

        public static int selected_photos = 0x7f0a0188;

        public static int send = 0x7f0a0189;

        public static int sending_feedback = 0x7f0a018a;

        public static int session = 0x7f0a018b;

        public static int session_hint = 0x7f0a01f3;

        public static int session_model = 0x7f0a018c;

        public static int sessions_empty = 0x7f0a018d;

        public static int settings = 0x7f0a018e;

        public static int share = 0x7f0a018f;

        public static int share_failed = 0x7f0a0190;

        public static int share_feedback_title = 0x7f0a0191;

        public static int share_handed_off = 0x7f0a0192;

        public static int share_note = 0x7f0a0193;

        public static int share_unavailable = 0x7f0a0194;

        public static int show_advanced = 0x7f0a0195;

        public static int size_extra_large = 0x7f0a0196;

        public static int size_large = 0x7f0a0197;

        public static int size_largest = 0x7f0a0198;

        public static int size_standard = 0x7f0a0199;

        public static int skill_empty = 0x7f0a019a;

        public static int skill_explain = 0x7f0a019b;

        public static int skill_failed = 0x7f0a019c;

        public static int skill_fetch = 0x7f0a019d;

        public static int skill_fetching = 0x7f0a019e;

        public static int skill_install = 0x7f0a019f;

        public static int skill_installed = 0x7f0a01a0;

        public static int skill_invalid_url = 0x7f0a01a1;

        public static int skill_not_found = 0x7f0a01a2;

        public static int skill_preview_title = 0x7f0a01a3;

        public static int skill_source = 0x7f0a01a4;

        public static int skill_text_only = 0x7f0a01a5;

        public static int skill_title = 0x7f0a01a6;

        public static int skill_too_large = 0x7f0a01a7;

        public static int skill_url = 0x7f0a01a8;

        public static int skill_url_hint = 0x7f0a01a9;

        public static int solution_number = 0x7f0a01ab;

        public static int solution_required = 0x7f0a01ac;

        public static int source_not_found = 0x7f0a01ad;

        public static int sources = 0x7f0a01ae;

        public static int start_chat = 0x7f0a01af;

        public static int start_summary = 0x7f0a01b0;

        public static int status_confused = 0x7f0a01b5;

        public static int status_pending = 0x7f0a01b6;

        public static int status_understood = 0x7f0a01b7;

        public static int submit_feedback = 0x7f0a01b8;

        public static int suggest_title = 0x7f0a01b9;

        public static int suggesting_title = 0x7f0a01ba;

        public static int summarize = 0x7f0a01bb;

        public static int summarize_chat = 0x7f0a01bc;

        public static int summary_created = 0x7f0a01bd;

        public static int summary_default = 0x7f0a01be;

        public static int summary_empty = 0x7f0a01bf;

        public static int summary_template = 0x7f0a01c0;

        public static int summary_template_chat = 0x7f0a01c1;

        public static int support_hint = 0x7f0a01c2;

        public static int support_title = 0x7f0a01c3;

        public static int support_version_title = 0x7f0a01c4;

        public static int switch_dark = 0x7f0a01c5;

        public static int switch_light = 0x7f0a01c6;

        public static int template_builtin = 0x7f0a01c9;

        public static int template_default_name = 0x7f0a01ca;

        public static int template_deleted = 0x7f0a01cb;

        public static int template_gone = 0x7f0a01cc;

        public static int template_name = 0x7f0a01cd;

        public static int template_removed = 0x7f0a01cf;

        public static int template_skill = 0x7f0a01d0;

        public static int templates = 0x7f0a01d1;

        public static int templates_empty = 0x7f0a01d2;

        public static int templates_hint = 0x7f0a01d3;

        public static int test_connection = 0x7f0a01d4;

        public static int testing_connection = 0x7f0a01d5;

        public static int text_only_model = 0x7f0a01d6;

        public static int text_size = 0x7f0a01d7;

        public static int text_size_hint = 0x7f0a01d8;

        public static int title = 0x7f0a01d9;

        public static int title_extract_empty = 0x7f0a01da;

        public static int title_extract_invalid = 0x7f0a01db;

        public static int title_suggestion_label = 0x7f0a01dc;

        public static int unmastered = 0x7f0a01df;

        public static int unsaved_note = 0x7f0a01e0;

        public static int update_available = 0x7f0a01e1;

        public static int update_failed = 0x7f0a01e2;

        public static int update_failed_http = 0x7f0a01e3;

        public static int update_latest = 0x7f0a01e4;

        public static int update_unsupported = 0x7f0a01e5;

        public static int use_course_knowledge = 0x7f0a01e6;

        public static int use_default_model = 0x7f0a01e7;

        public static int use_suggested_title = 0x7f0a01e8;

        public static int version_line = 0x7f0a01e9;

        public static int welcome_body = 0x7f0a01ea;

        public static int welcome_image = 0x7f0a01eb;

        public static int welcome_short = 0x7f0a01ec;

        public static int welcome_title = 0x7f0a01ed;

        private string() {
        }
    }

    public static final class style {

        public static int Theme_Obdavex = 0x7f0b0009;

        private style() {
        }
    }

    public static final class xml {

        public static int backup_rules = 0x7f0d0000;

        public static int data_extraction_rules = 0x7f0d0001;

        public static int file_paths = 0x7f0d0002;

        private xml() {
        }
    }

}

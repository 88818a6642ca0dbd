package com.zalrovo.mediaanvil;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f040006;
        public static int ic_launcher_foreground = 0x7f040007;
        public static int ic_notification_small = 0x7f040008;
        public static int widget_bg = 0x7f040062;

        private drawable() {
        }
    }

    public static final class color {
        public static int launcher_background = 0x7f020004;

        private color() {
        }
    }

    public static final class id {
        public static int widget_artist = 0x7f050061;
        public static int widget_next = 0x7f050062;
        public static int widget_play_pause = 0x7f050063;
        public static int widget_prev = 0x7f050064;
        public static int widget_title = 0x7f050065;

        private id() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;

        private mipmap() {
        }
    }

    public static final class layout {
        public static int widget_player = 0x7f07001a;

        private layout() {
        }
    }

    public static final class style {
        public static int Theme_MediaAnvil = 0x7f0a000e;

        private style() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f090001;
        public static int auto_load_lyrics = 0x7f090002;
        public static int auto_load_lyrics_hint = 0x7f090003;
        public static int back = 0x7f090005;
        public static int backup_export = 0x7f090006;
        public static int backup_export_failed = 0x7f090007;
        public static int backup_exported = 0x7f090008;
        public static int backup_hint = 0x7f090009;
        public static int backup_import = 0x7f09000a;
        public static int backup_import_confirm_body = 0x7f09000b;
        public static int backup_import_confirm_title = 0x7f09000c;
        public static int backup_import_failed = 0x7f09000d;
        public static int backup_imported = 0x7f09000e;
        public static int battery_go = 0x7f09000f;
        public static int battery_hint = 0x7f090010;
        public static int battery_keepalive = 0x7f090011;
        public static int battery_ok = 0x7f090012;
        public static int cancel = 0x7f09001a;
        public static int choose_track_hint = 0x7f09001b;
        public static int confirm = 0x7f09001e;
        public static int cover_long_press_hint = 0x7f09001f;
        public static int custom_cover_saved = 0x7f090020;
        public static int delete_action = 0x7f090024;
        public static int edit_tags = 0x7f090026;
        public static int empty_folder_hint = 0x7f090027;
        public static int empty_go_settings = 0x7f090028;
        public static int empty_no_audio_hint = 0x7f090029;
        public static int folder_track_count = 0x7f090044;
        public static int group_add_tracks = 0x7f090045;
        public static int group_choose_tracks = 0x7f090046;
        public static int group_create = 0x7f090047;
        public static int group_delete = 0x7f090048;
        public static int group_manage = 0x7f090049;
        public static int group_name = 0x7f09004a;
        public static int group_name_error = 0x7f09004b;
        public static int group_rename = 0x7f09004c;
        public static int group_tracks_empty = 0x7f09004d;
        public static int groups_empty = 0x7f09004e;
        public static int groups_title = 0x7f09004f;
        public static int headset_double = 0x7f090050;
        public static int headset_double_next = 0x7f090051;
        public static int headset_double_pause = 0x7f090052;
        public static int headset_double_previous = 0x7f090053;
        public static int headset_section = 0x7f090054;
        public static int language_needs_13 = 0x7f090057;
        public static int language_system = 0x7f090058;
        public static int library_tagline = 0x7f090059;
        public static int local_only = 0x7f09005a;
        public static int loop_a = 0x7f09005b;
        public static int loop_a_saved = 0x7f09005c;
        public static int loop_a_set = 0x7f09005d;
        public static int loop_b = 0x7f09005e;
        public static int loop_b_after_a = 0x7f09005f;
        public static int loop_b_saved = 0x7f090060;
        public static int loop_b_set = 0x7f090061;
        public static int loop_clear = 0x7f090062;
        public static int loop_cleared = 0x7f090063;
        public static int lyrics_choose_local = 0x7f090064;
        public static int lyrics_delete = 0x7f090065;
        public static int lyrics_delete_confirm_body = 0x7f090066;
        public static int lyrics_delete_confirm_title = 0x7f090067;
        public static int lyrics_delete_failed = 0x7f090068;
        public static int lyrics_deleted = 0x7f090069;
        public static int lyrics_earlier = 0x7f09006a;
        public static int lyrics_import_failed = 0x7f09006b;
        public static int lyrics_imported = 0x7f09006c;
        public static int lyrics_keep_current = 0x7f09006d;
        public static int lyrics_later = 0x7f09006e;
        public static int lyrics_manage = 0x7f09006f;
        public static int lyrics_offset_reset = 0x7f090070;
        public static int lyrics_offset_value = 0x7f090071;
        public static int lyrics_search_again = 0x7f090072;
        public static int next = 0x7f0900b4;
        public static int no_lyrics = 0x7f0900b5;
        public static int no_tracks = 0x7f0900b6;
        public static int now_playing = 0x7f0900b8;
        public static int online_lyrics_back_to_results = 0x7f0900b9;
        public static int online_lyrics_choose = 0x7f0900ba;
        public static int online_lyrics_confirm_save = 0x7f0900bb;
        public static int online_lyrics_duration = 0x7f0900bc;
        public static int online_lyrics_edit_query = 0x7f0900bd;
        public static int online_lyrics_not_found = 0x7f0900be;
        public static int online_lyrics_possible_mismatch = 0x7f0900bf;
        public static int online_lyrics_preview = 0x7f0900c0;
        public static int online_lyrics_query_artist = 0x7f0900c1;
        public static int online_lyrics_query_title = 0x7f0900c2;
        public static int online_lyrics_retry = 0x7f0900c3;
        public static int online_lyrics_save_failed = 0x7f0900c4;
        public static int online_lyrics_saved = 0x7f0900c5;
        public static int online_lyrics_saving = 0x7f0900c6;
        public static int online_lyrics_search = 0x7f0900c7;
        public static int online_lyrics_search_failed = 0x7f0900c8;
        public static int online_lyrics_searching = 0x7f0900c9;
        public static int online_lyrics_source = 0x7f0900ca;
        public static int online_lyrics_windows_hint = 0x7f0900cb;
        public static int open_library = 0x7f0900cc;
        public static int pause = 0x7f0900cd;
        public static int play = 0x7f0900ce;
        public static int play_error_generic = 0x7f0900cf;
        public static int play_error_missing = 0x7f0900d0;
        public static int play_next = 0x7f0900d1;
        public static int play_queue = 0x7f0900d2;
        public static int previous = 0x7f0900d3;
        public static int queue_count = 0x7f0900d4;
        public static int remove_from_group = 0x7f0900d7;
        public static int remove_from_player = 0x7f0900d8;
        public static int remove_from_queue = 0x7f0900d9;
        public static int repeat = 0x7f0900da;
        public static int rescan = 0x7f0900db;
        public static int restore_hidden_tracks = 0x7f0900dc;
        public static int resume_playback = 0x7f0900dd;
        public static int resume_playback_hint = 0x7f0900de;
        public static int save = 0x7f0900df;
        public static int scan_add_folder = 0x7f0900e0;
        public static int scan_folders_hint = 0x7f0900e1;
        public static int scan_mode_all = 0x7f0900e2;
        public static int scan_mode_folders = 0x7f0900e3;
        public static int scan_scope = 0x7f0900e4;
        public static int search = 0x7f0900e5;
        public static int search_hint = 0x7f0900e6;
        public static int seconds_value = 0x7f0900e7;
        public static int seek_back_action = 0x7f0900e8;
        public static int seek_back_setting = 0x7f0900e9;
        public static int seek_forward_action = 0x7f0900ea;
        public static int seek_forward_setting = 0x7f0900eb;
        public static int selection_add_group = 0x7f0900ed;
        public static int selection_clear_all = 0x7f0900ee;
        public static int selection_count = 0x7f0900ef;
        public static int selection_no_groups = 0x7f0900f0;
        public static int selection_remove = 0x7f0900f1;
        public static int selection_select_all = 0x7f0900f2;
        public static int settings_about_section = 0x7f0900f3;
        public static int settings_appearance_section = 0x7f0900f4;
        public static int settings_data_section = 0x7f0900f5;
        public static int settings_general_section = 0x7f0900f6;
        public static int settings_language = 0x7f0900f7;
        public static int settings_playback_section = 0x7f0900f8;
        public static int settings_system_section = 0x7f0900f9;
        public static int show_lyrics_timestamps = 0x7f0900fa;
        public static int show_lyrics_timestamps_hint = 0x7f0900fb;
        public static int shuffle_play = 0x7f0900fc;
        public static int sleep_close_app = 0x7f0900fd;
        public static int sleep_finish_track = 0x7f0900fe;
        public static int sleep_timer = 0x7f0900ff;
        public static int sleep_timer_hours = 0x7f090100;
        public static int sleep_timer_minutes = 0x7f090101;
        public static int sleep_timer_off = 0x7f090102;
        public static int sleep_timer_remaining = 0x7f090103;
        public static int sleep_timer_set = 0x7f090104;
        public static int sort_duration = 0x7f090106;
        public static int sort_file_name = 0x7f090107;
        public static int sort_menu_label = 0x7f090108;
        public static int sort_title = 0x7f090109;
        public static int storage_access_action = 0x7f09010e;
        public static int storage_access_hint = 0x7f09010f;
        public static int tab_groups = 0x7f090112;
        public static int tab_media = 0x7f090113;
        public static int tab_music = 0x7f090114;
        public static int tab_player = 0x7f090115;
        public static int tab_settings = 0x7f090116;
        public static int tag_artist = 0x7f090117;
        public static int tag_editor_hint = 0x7f090118;
        public static int tag_editor_title = 0x7f090119;
        public static int tag_read_failed = 0x7f09011a;
        public static int tag_recovery_kept = 0x7f09011b;
        public static int tag_save = 0x7f09011c;
        public static int tag_save_failed = 0x7f09011d;
        public static int tag_saved = 0x7f09011e;
        public static int tag_title = 0x7f09011f;
        public static int tag_unsupported_format = 0x7f090120;
        public static int theme_dark = 0x7f090122;
        public static int theme_light = 0x7f090123;
        public static int theme_mode = 0x7f090124;
        public static int theme_system = 0x7f090125;
        public static int track_actions = 0x7f090128;
        public static int unknown_album = 0x7f090129;
        public static int unknown_artist = 0x7f09012a;
        public static int update_action = 0x7f09012b;
        public static int update_available = 0x7f09012c;
        public static int update_banner_title = 0x7f09012d;
        public static int update_check = 0x7f09012e;
        public static int update_checking = 0x7f09012f;
        public static int update_dismiss = 0x7f090130;
        public static int update_download = 0x7f090131;
        public static int update_download_failed = 0x7f090132;
        public static int update_downloading = 0x7f090133;
        public static int update_failed = 0x7f090134;
        public static int update_install_button = 0x7f090135;
        public static int update_latest = 0x7f090136;
        public static int update_no_notes = 0x7f090137;
        public static int update_no_release = 0x7f090138;
        public static int update_open_failed = 0x7f090139;
        public static int update_ready_to_install = 0x7f09013a;
        public static int update_retry = 0x7f09013b;
        public static int view_albums = 0x7f09013c;
        public static int view_artists = 0x7f09013d;
        public static int view_songs = 0x7f09013e;

        private string() {
        }
    }

    public static final class xml {
        public static int file_paths = 0x7f0c0000;
        public static int widget_player_info = 0x7f0c0001;

        private xml() {
        }
    }
}

package net.galnorio.janetter.android.core;

/**
 * リソースIDの別名。各定数は同じ名前のRのIDです。
 */
public final class ResourceIds {
	private ResourceIds() {
	}

	public static final class StringIds {
		public static final int about_pro = R.string.about_pro;
		public static final int account_delete_check_format = R.string.account_delete_check_format;
		public static final int account_delete_done = R.string.account_delete_done;
		public static final int account_register_maximun_default = R.string.account_register_maximun_default;
		public static final int account_register_maximun_pro = R.string.account_register_maximun_pro;
		public static final int accounts = R.string.accounts;
		public static final int add = R.string.add;
		public static final int app_type = R.string.app_type;
		public static final int cancel = R.string.cancel;
		public static final int cannot_enable_gps = R.string.cannot_enable_gps;
		public static final int check = R.string.check;
		public static final int check_browser_authorize = R.string.check_browser_authorize;
		public static final int check_enable_gps = R.string.check_enable_gps;
		public static final int check_save_draft = R.string.check_save_draft;
		public static final int close = R.string.close;
		public static final int crash_dialog_text = R.string.crash_dialog_text;
		public static final int discard = R.string.discard;
		public static final int done = R.string.done;
		public static final int done_post = R.string.done_post;
		public static final int error_attach_image = R.string.error_attach_image;
		public static final int error_attach_image_out_of_memory = R.string.error_attach_image_out_of_memory;
		public static final int error_internal_format = R.string.error_internal_format;
		public static final int failed_saved_image = R.string.failed_saved_image;
		public static final int image_load_error = R.string.image_load_error;
		public static final int need_external_storage_to_download = R.string.need_external_storage_to_download;
		public static final int no = R.string.no;
		public static final int ok = R.string.ok;
		public static final int pref_image_cache_delete_key = R.string.pref_image_cache_delete_key;
		public static final int pref_image_upload_service_key = R.string.pref_image_upload_service_key;
		public static final int pref_policy_service_key = R.string.pref_policy_service_key;
		public static final int pref_policy_service_twipple_key = R.string.pref_policy_service_twipple_key;
		public static final int pref_schedule_refresh_detail_key = R.string.pref_schedule_refresh_detail_key;
		public static final int pref_schedule_refresh_enable_key = R.string.pref_schedule_refresh_enable_key;
		public static final int pref_schedule_refresh_interval_5mins = R.string.pref_schedule_refresh_interval_5mins;
		public static final int pref_schedule_refresh_interval_key = R.string.pref_schedule_refresh_interval_key;
		public static final int pref_schedule_refresh_target_home_key = R.string.pref_schedule_refresh_target_home_key;
		public static final int pref_schedule_refresh_target_mention_key = R.string.pref_schedule_refresh_target_mention_key;
		public static final int pref_schedule_refresh_target_message_key = R.string.pref_schedule_refresh_target_message_key;
		public static final int pref_tweet_cache_delete_key = R.string.pref_tweet_cache_delete_key;
		public static final int pref_version_info_key = R.string.pref_version_info_key;
		public static final int progress_get_location = R.string.progress_get_location;
		public static final int progress_tweet = R.string.progress_tweet;
		public static final int restore_account_pref_none = R.string.restore_account_pref_none;
		public static final int save = R.string.save;
		public static final int saved_image = R.string.saved_image;
		public static final int settings_preference = R.string.settings_preference;
		public static final int tweet = R.string.tweet;
		public static final int unknown_error = R.string.unknown_error;
		public static final int waiting = R.string.waiting;
		public static final int yes = R.string.yes;
	}

	public static final class LayoutIds {
		public static final int account_view = R.layout.account_view;
		public static final int admob = R.layout.admob;
		public static final int change_account_btn = R.layout.change_account_btn;
		public static final int contents_header = R.layout.contents_header;
		public static final int draft_view = R.layout.draft_view;
		public static final int image_preview = R.layout.image_preview;
		public static final int image_viewer = R.layout.image_viewer;
		public static final int navmenu = R.layout.navmenu;
		public static final int navmenu_btn = R.layout.navmenu_btn;
		public static final int post = R.layout.post;
		public static final int tweet_row_thumb_block = R.layout.tweet_row_thumb_block;
		public static final int welcome = R.layout.welcome;
	}

	public static final class ViewIds {
		public static final int account_header = R.id.account_header;
		public static final int account_list_view = R.id.account_list_view;
		public static final int ad_janetter = R.id.ad_janetter;
		public static final int admob_view = R.id.admob_view;
		public static final int change_account_btn = R.id.change_account_btn;
		public static final int change_account_dropdown = R.id.change_account_dropdown;
		public static final int change_account_profile_image = R.id.change_account_profile_image;
		public static final int contents_header_account_change_btn = R.id.contents_header_account_change_btn;
		public static final int contents_header_account_image = R.id.contents_header_account_image;
		public static final int contents_header_account_image_block = R.id.contents_header_account_image_block;
		public static final int contents_header_account_image_cover = R.id.contents_header_account_image_cover;
		public static final int contents_header_title = R.id.contents_header_title;
		public static final int draft_list = R.id.draft_list;
		public static final int draft_list_empty = R.id.draft_list_empty;
		public static final int image_preview_image = R.id.image_preview_image;
		public static final int image_viewer_footer = R.id.image_viewer_footer;
		public static final int image_viewer_header = R.id.image_viewer_header;
		public static final int image_viewer_image = R.id.image_viewer_image;
		public static final int image_viewer_left_rotate_btn = R.id.image_viewer_left_rotate_btn;
		public static final int image_viewer_link_btn = R.id.image_viewer_link_btn;
		public static final int image_viewer_progress = R.id.image_viewer_progress;
		public static final int image_viewer_right_rotate_btn = R.id.image_viewer_right_rotate_btn;
		public static final int image_viewer_save_btn = R.id.image_viewer_save_btn;
		public static final int image_viewer_text = R.id.image_viewer_text;
		public static final int image_viewer_user_name = R.id.image_viewer_user_name;
		public static final int main_contents_pager = R.id.main_contents_pager;
		public static final int navmenu_account_select_area = R.id.navmenu_account_select_area;
		public static final int navmenu_bird_btn = R.id.navmenu_bird_btn;
		public static final int navmenu_bookmark_btn_block = R.id.navmenu_bookmark_btn_block;
		public static final int navmenu_btn_focus = R.id.navmenu_btn_focus;
		public static final int navmenu_btn_icon = R.id.navmenu_btn_icon;
		public static final int navmenu_btn_icon_base = R.id.navmenu_btn_icon_base;
		public static final int navmenu_btn_icon_cover = R.id.navmenu_btn_icon_cover;
		public static final int navmenu_btn_unread = R.id.navmenu_btn_unread;
		public static final int navmenu_btn_unread_focus = R.id.navmenu_btn_unread_focus;
		public static final int navmenu_center = R.id.navmenu_center;
		public static final int navmenu_left = R.id.navmenu_left;
		public static final int navmenu_right = R.id.navmenu_right;
		public static final int navmenu_search_btn_block = R.id.navmenu_search_btn_block;
		public static final int navmenu_setting_btn_block = R.id.navmenu_setting_btn_block;
		public static final int post_attach_block = R.id.post_attach_block;
		public static final int post_attach_btn = R.id.post_attach_btn;
		public static final int post_attach_image_1 = R.id.post_attach_image_1;
		public static final int post_attach_image_2 = R.id.post_attach_image_2;
		public static final int post_attach_image_3 = R.id.post_attach_image_3;
		public static final int post_change_user_btn = R.id.post_change_user_btn;
		public static final int post_draft_btn = R.id.post_draft_btn;
		public static final int post_geo_btn = R.id.post_geo_btn;
		public static final int post_hashtag_btn = R.id.post_hashtag_btn;
		public static final int post_header_label = R.id.post_header_label;
		public static final int post_header_left_btn = R.id.post_header_left_btn;
		public static final int post_header_right_btn = R.id.post_header_right_btn;
		public static final int post_remain_count_label = R.id.post_remain_count_label;
		public static final int post_reply_text = R.id.post_reply_text;
		public static final int post_reply_user_image = R.id.post_reply_user_image;
		public static final int setting_header_label = R.id.setting_header_label;
		public static final int setting_header_left_btn = R.id.setting_header_left_btn;
		public static final int setting_header_right_btn = R.id.setting_header_right_btn;
		public static final int tweet_post_edit = R.id.tweet_post_edit;
		public static final int tweet_post_reply_block = R.id.tweet_post_reply_block;
		public static final int tweet_row_thumb_block1 = R.id.tweet_row_thumb_block1;
		public static final int tweet_row_thumb_block2 = R.id.tweet_row_thumb_block2;
		public static final int tweet_thumb_1 = R.id.tweet_thumb_1;
		public static final int tweet_thumb_2 = R.id.tweet_thumb_2;
		public static final int tweet_thumb_3 = R.id.tweet_thumb_3;
		public static final int welcome_resist_start = R.id.welcome_resist_start;
		public static final int welcome_restore_account = R.id.welcome_restore_account;
	}

	public static final class DrawableIds {
		public static final int add_bm_icon = R.drawable.add_bm_icon;
		public static final int banner_en = R.drawable.banner_en;
		public static final int banner_jp = R.drawable.banner_jp;
		public static final int gear_icon = R.drawable.gear_icon;
		public static final int menu_header_bg = R.drawable.menu_header_bg;
		public static final int push_icon = R.drawable.push_icon;
		public static final int search_icon = R.drawable.search_icon;
		public static final int twpin_icon_active_stateful = R.drawable.twpin_icon_active_stateful;
		public static final int twpin_icon_stateful = R.drawable.twpin_icon_stateful;
	}

	public static final class ColorIds {
		public static final int navbar_active = R.color.navbar_active;
		public static final int navbar_inactive = R.color.navbar_inactive;
		public static final int navbar_notice = R.color.navbar_notice;
	}

	public static final class ArrayIds {
		public static final int pref_image_upload_service_froyo_dialog_list_entries = R.array.pref_image_upload_service_froyo_dialog_list_entries;
		public static final int pref_image_upload_service_froyo_dialog_list_entryvalues = R.array.pref_image_upload_service_froyo_dialog_list_entryvalues;
	}

	public static final class XmlIds {
		public static final int preference_def = R.xml.preference_def;
	}
}

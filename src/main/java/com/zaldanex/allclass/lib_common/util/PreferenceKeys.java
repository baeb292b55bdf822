/*
 * Holds the string keys for stored preference entries as public static constants, kept in one
 * place so that code writing a value and code reading it agree on the exact spelling.
 */
package com.zaldanex.allclass.lib_common.util;

import org.jetbrains.annotations.NotNull;

public final class PreferenceKeys {
    private PreferenceKeys() {}
    @NotNull
    public static final String CUSTOM_DEVICE_ID_KEY = "key_custom_device_id";
    @NotNull
    public static final String LOCAL_SONG_LIST_KEY = "key_local_song_list";
    @NotNull
    public static final String SEARCH_HISTORY_KEY = "key_search_history";
    @NotNull
    public static final String NOTICE_POPUP_INFO_KEY = "key_notice_popup_info";
    @NotNull
    public static final String WHEEL_POPUP_INFO_KEY = "key_wheel_popup_info";
    @NotNull
    public static final String REPORT_LIST_INFO_KEY = "key_report_list_info";
    /**
     * This key and the center_ keys below have no key_ prefix, unlike the rest; changing any
     * literal leaves values already stored under the old string unreachable.
     */
    @NotNull
    public static final String PREPARE_LIVE_SHARE_KEY = "prepare_live_share";
    @NotNull
    public static final String CENTER_FANS_NUM_KEY = "center_fans_num";
    @NotNull
    public static final String CENTER_VISITOR_NUM_KEY = "center_visitor_num";
    @NotNull
    public static final String CENTER_VISITOR_NEW_ADD_KEY = "center_visitor_new_add";
    @NotNull
    public static final String CENTER_VIP_RED_TIPS_KEY = "center_vip_red_tips";
    @NotNull
    public static final String AVATAR_SCREEN_GUIDE_KEY = "key_avatar_screen_guide";
    @NotNull
    public static final String RANDOM_GIFT_LIST_KEY = "key_random_gift_list";
    @NotNull
    public static final String ROOM_CHAT_FONT_SIZE_KEY = "key_room_chat_font_size";
    /**
     * A shared instance; the keys are static, so reading them needs no object.
     */
    public static final PreferenceKeys INSTANCE = new PreferenceKeys();
}

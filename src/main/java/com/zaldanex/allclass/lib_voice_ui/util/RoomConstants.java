/*
 * Holds integer limits, state and mode codes, flags, timeouts, priorities and event type numbers,
 * plus intent or bundle key strings, as compile-time constants on a holder whose private
 * constructor allows only INSTANCE.
 */
package com.zaldanex.allclass.lib_voice_ui.util;

import org.jetbrains.annotations.NotNull;

public final class RoomConstants {

    public static final int ROOM_MAX_SEATS = 8;
    /**
     * ROLE_NONE, STATE_IDLE, MODE_NORMAL and TYPE_NONE all equal 0, as do several other groups at
     * 1, so a raw value does not show which group it belongs to; compare only within one group.
     */
    public static final int ROLE_NONE = 0;
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_CLOSED = 3;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_FREE = 1;
    /**
     * Public static final strings and ints are inlined into calling classes at compile time, so
     * changing a value here requires those callers to be recompiled.
     */
    @NotNull
    public static final String KEY_ROOM_PREPARE_INFO = "key_room_prepare_info";
    @NotNull
    public static final String KEY_ROOM_ANCHOR_INFO = "key_room_anchor_info";
    @NotNull
    public static final String KEY_FROM_REMOTE_INFO = "key_from_remote_info";
    @NotNull
    public static final String KEY_FROM_FLOAT_WINDOW = "key_from_float_window";
    @NotNull
    public static final String KEY_ROOM_CREATOR = "key_room_creator";
    /**
     * 1, 4 and 8 are distinct powers of two, so an OR of any of them can be split apart again with
     * AND.
     */
    public static final int FLAG_ONE = 1;
    public static final int FLAG_FOUR = 4;
    public static final int FLAG_EIGHT = 8;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ONE = 1;
    public static final int MAX_RETRY_COUNT = 10;
    public static final int MAX_SEAT_COUNT = 15;
    public static final int TIMEOUT_SHORT_MS = 5000;
    public static final int TIMEOUT_LONG_MS = 30000;
    public static final int THRESHOLD_MS = 100000;
    public static final int PRIORITY_LOW = 99;
    public static final int PRIORITY_HIGH = 100;
    public static final int EVENT_TYPE_1 = 1;
    public static final int EVENT_TYPE_2 = 2;
    public static final int EVENT_TYPE_3 = 3;
    public static final int EVENT_TYPE_4 = 4;
    public static final int EVENT_TYPE_5 = 5;
    public static final int EVENT_TYPE_6 = 6;
    public static final int EVENT_TYPE_7 = 7;

    public static final RoomConstants INSTANCE = new RoomConstants();

    private RoomConstants() {

    }
}

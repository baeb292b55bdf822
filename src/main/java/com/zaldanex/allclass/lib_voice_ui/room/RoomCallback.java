/*
 * Interface for being told that a room closed or changed its active state.
 */
package com.zaldanex.allclass.lib_voice_ui.room;

public interface RoomCallback {

    void onRoomClosed();

    void onRoomStateChanged(boolean isActive);
}

/*
 * Reads audio entries from the device's external MediaStore, newest first, and turns each one into
 * a RoomSongInfo, keeping only items that isQualifiedSong accepts by duration and size.
 * queryLocalSongs owns the cursor and closes it in finally. Any exception during the query or the
 * reading ends the scan and returns whatever was collected up to that point.
 */
package com.zaldanex.allclass.lib_voice_ui.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zaldanex.allclass.lib_voice_ui.beans.RoomSongInfo;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LocalSongQuery {

    public static final LocalSongQuery INSTANCE = new LocalSongQuery();

    private LocalSongQuery() {

    }

    @Nullable
    public final List<RoomSongInfo> queryLocalSongs(@NotNull Context context) {
        List<RoomSongInfo> arrayList = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "title", "_display_name", "duration", "artist", "_data", "_size"}, null, null, "date_added DESC");

            if (cursor != null && cursor.getCount() > 0) {

                // The size check runs before moveToNext, so the loop stops only once the list
                // exceeds 500: with 500 songs kept, 500 <= 500 lets one more row in, giving at
                // most 501. Rejected rows do not count toward the limit.
                while (arrayList.size() <= 500 && cursor.moveToNext()) {
                    RoomSongInfo info = new RoomSongInfo();
                    info.setName(cursor.getString(cursor.getColumnIndex("title")));
                    // Unlike the neighbouring lookups, getColumnIndexOrThrow throws when the
                    // artist column is missing, and the catch turns that into an early return.
                    info.setSinger(cursor.getString(cursor.getColumnIndexOrThrow("artist")));
                    info.setDesc(cursor.getString(cursor.getColumnIndex("_display_name")));
                    info.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
                    info.setSize(cursor.getLong(cursor.getColumnIndex("_size")));
                    if (INSTANCE.isQualifiedSong(info.getDuration(), info.getSize())) {
                        info.setUrl(cursor.getString(cursor.getColumnIndex("_data")));
                        arrayList.add(info);
                    }
                }
            }
        } catch (Exception e) {
            // a failed query returns the songs read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        // Never null, despite the annotation: the result is an empty list when the cursor is null,
        // has no rows or nothing qualifies.
        return arrayList;
    }

    // Keeps songs longer than 30 seconds and larger than 1 MB
    public final boolean isQualifiedSong(long duration, long size) {
        if (duration > 0L && size > 0L) {
            // Duration is in milliseconds. Example: 45,000 ms is 45 s and passes the seconds
            // check. 90,000 ms is 90 s and passes it too. Both also
            // need more than 1,048,576 bytes.
            return duration / (long) 1000 > 30L ? size > 1048576L : false;
        } else {
            return false;
        }
    }
}

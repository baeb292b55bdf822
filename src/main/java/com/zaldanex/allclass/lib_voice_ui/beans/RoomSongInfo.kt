/*
 * Describes one song in the room's list as it comes from the server, plus local playing and
 * selected flags. Unlike most beans here it is not Serializable.
 */
package com.zaldanex.allclass.lib_voice_ui.beans

import com.google.gson.annotations.SerializedName

class RoomSongInfo{
    @SerializedName("id")
    var id: Long = 0

    @SerializedName("url")
    var url: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("duration")
    var duration: Long = 0

    @SerializedName("size")
    var size: Long = 0

    @SerializedName("artist")
    var singer: String? = null

    @SerializedName("desc")
    var desc: String? = null

    var isPlaying = false

    var isSelected = false

    /**
     * Two songs are equal when both id and url match, so a copy with id 7 and the same url equals
     * the original even if its name or flags differ; a null url matches only another null url.
     */
    override fun equals(other: Any?) = this === other || (other is RoomSongInfo && id == other.id && url == other.url)

    /**
     * Hashes the same two fields that equals compares, with a null url counting as 0, so equal
     * songs always share a hash code.
     */
    override fun hashCode() = 31 * id.hashCode() + (url?.hashCode() ?: 0)
}

/*
 * Serializable type with no fields, so an instance holds no data of its own.
 */
package com.zaldanex.allclass.lib_voice_ui.beans.event.socket

import java.io.Serializable

class RoomSayEntity : Serializable

/*
 * Gives Gson the RoomPrepareInfo type used to parse the fragment's setup JSON.
 */
package com.zaldanex.allclass.lib_voice_ui.record

import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_voice_ui.beans.RoomPrepareInfo

class RoomPrepareInfoType : TypeToken<RoomPrepareInfo>() {
}

/*
 * Keeps room-frame entries in an insertion-ordered map, seeded from an optional Bundle and later
 * merged from another RoomFrame.
 */
package com.zaldanex.allclass.lib_voice_sdk.room.frame.impl

import android.os.Bundle
import com.zaldanex.allclass.lib_voice_sdk.room.frame.RoomFrame

class BundleWrapper(bundle: Bundle?) : RoomFrame {
    private val map: MutableMap<String, Any?> = LinkedHashMap()

    init {
        if (bundle != null) {
            bundle.keySet()?.forEach {
                map[it] = bundle.get(it)
            }
        }
    }

    override fun isEmpty(): Boolean {
        return map.isEmpty()
    }

    override fun put(key: String, value: Any?) {
        map[key] = value
    }

    /**
     * restore merges rather than replaces: keys missing from the source keep their old values and
     * matching keys are overwritten, so call clear first for a full replacement.
     */
    override fun restore(bundle: RoomFrame) {
        bundle.forEach {
            map[it] = bundle.get(it)
        }
    }

    override fun forEach(action: (String) -> Unit) {
        map.keys.forEach {
            action.invoke(it)
        }
    }

    override fun get(key: String): Any? {
        return map[key]
    }

    override fun clear() {
        map.clear()
    }
}

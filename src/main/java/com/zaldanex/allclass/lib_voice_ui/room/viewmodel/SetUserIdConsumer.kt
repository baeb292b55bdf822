/*
 * Stamps the given userId, which may be null, onto the fetched ManageAuthInfo in place.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import com.zaldanex.allclass.lib_voice_ui.beans.ManageAuthInfo
import io.reactivex.functions.Consumer

class SetUserIdConsumer(private val userId: String?) : Consumer<ManageAuthInfo> {
    @Throws(Throwable::class)
    override fun accept(t: ManageAuthInfo) {
        t.userId =userId
    }
}

package com.zaldanex.allclass.lib_common.callback2

import android.content.Context
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvViewManager
import io.reactivex.j
import io.reactivex.t0.g_2
import io.reactivex.y0.b_2

object AppInitializer {

    /**
     * RvViewManager gets the context before NextConsumer calls its getInstance().
     */
    fun initialize(context: Context?) {
        RvViewManager.setContext(context)
        j.m(1).c(b_2.b())
                .b(NextConsumer, ErrorConsumer)
    }

    private object NextConsumer : g_2<Int> {
        override fun accept(t: Int) {
            RvViewManager.getInstance()
        }
    }

    /**
     * Any error reaching this consumer is discarded, with nothing logged or rethrown.
     */
    private object ErrorConsumer : g_2<Throwable> {
        override fun accept(t: Throwable) {
        }

    }

}

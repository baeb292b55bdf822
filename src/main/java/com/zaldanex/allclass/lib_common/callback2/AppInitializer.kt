/*
 * Sets the app context on RvViewManager, then calls RvViewManager.getInstance() once on an RxJava
 * io thread, after the context is set.
 */
package com.zaldanex.allclass.lib_common.callback2

import android.content.Context
import com.zaldanex.allclass.lib_basecore.view.recyclerview.RvViewManager
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

object AppInitializer {

    fun initialize(context: Context?) {
        RvViewManager.setContext(context)
        Flowable.just(1).subscribeOn(Schedulers.io())
                .subscribe(NextConsumer, ErrorConsumer)
    }

    private object NextConsumer : Consumer<Int> {
        override fun accept(t: Int) {
            RvViewManager.getInstance()
        }
    }

    private object ErrorConsumer : Consumer<Throwable> {
        /**
         * Given so that a failure in the background call ends here, not in RxJava's global error
         * handler.
         */
        override fun accept(t: Throwable) {
        }

    }

}

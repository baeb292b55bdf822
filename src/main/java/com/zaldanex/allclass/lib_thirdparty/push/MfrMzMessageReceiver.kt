/*
 * Registers Meizu's push receiver under this package unchanged; @Keep stops shrinking from
 * removing it.
 */
package com.zaldanex.allclass.lib_thirdparty.push

import androidx.annotation.Keep
import org.android.agoo.mezu.MeizuPushReceiver

@Keep
class MfrMzMessageReceiver : MeizuPushReceiver()

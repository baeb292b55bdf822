/*
 * Wraps one Uri as a data class with value equality.
 */
package com.zaldanex.allclass.lib_voice_ui.zima.bean

import android.net.Uri

data class AuthenticationResult(var uri: Uri)

/*
 * Gson type token, so the tab JSON parses into a BoxTabBean.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.box

import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_voice_ui.beans.BoxTabBean

class BoxTabTypeToken : TypeToken<BoxTabBean>()

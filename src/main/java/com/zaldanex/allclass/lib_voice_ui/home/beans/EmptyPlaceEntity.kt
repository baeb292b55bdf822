/*
 * Serializable bean with an optional tip string and a flag that stays false unless given.
 */
package com.zaldanex.allclass.lib_voice_ui.home.beans

import java.io.Serializable

open class EmptyPlaceEntity(var tip: String?, var fromFollowPage: Boolean = false) : Serializable

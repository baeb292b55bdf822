/*
 * Pairs a menu label with the action block run for it.
 */
package com.zaldanex.allclass.lib_common.beans

data class ActionMenuItem(val menuText:CharSequence,val menuBlock:()->Any)

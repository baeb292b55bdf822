/*
 * An open serializable base that carries an optional ActionEntity.
 */
package com.zaldanex.allclass.lib_common.route.bean

import java.io.Serializable

open class JumpAble : Serializable {

    var action : ActionEntity? = null

}

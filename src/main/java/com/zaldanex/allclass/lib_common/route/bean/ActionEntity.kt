/*
 * A serializable action made of an int id and an arbitrary parameter; the id defaults to 0.
 */
package com.zaldanex.allclass.lib_common.route.bean

import java.io.Serializable

class ActionEntity() : Serializable {

    var id = 0
    var param: Any = Any()

    constructor(id: Int) : this() {
        this.id = id
    }

    constructor(id: Int, param: Any) : this() {
        this.id = id
        this.param = param
    }

}

/*
 * Describes a downloadable resource by id, version, URL, crc, type and name. Equality and hash use
 * only id, so two versions of one resource compare equal.
 */
package com.zaldanex.allclass.lib_common.download

class ResEntity {
    var id: Long = 0
    var version: Int = 1
    var url: String = ""
    var crc: String? = null
    var type: Int = 1
    var name: String? = null

    constructor() {

    }

    constructor(id: Long) {
        this.id = id
    }

    override fun equals(other: Any?): Boolean {
        if (other is ResEntity) {
            return other.id == this.id
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}

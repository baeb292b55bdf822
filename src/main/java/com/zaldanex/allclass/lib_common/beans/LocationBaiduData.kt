/*
 * Response wrapper: a status string and a result nesting a LocationBean.
 */
package com.zaldanex.allclass.lib_common.beans

class LocationBaiduData {

    var status: String? = null

    var result: ResultBean? = null


    class ResultBean {

        var location: LocationBean? = null
    }
}

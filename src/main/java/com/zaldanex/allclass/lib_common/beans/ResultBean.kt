/*
 * Groups an address component and a location, either of which may be null.
 */
package com.zaldanex.allclass.lib_common.beans

class ResultBean {
    var addressComponent: AddressComponentBean? = null
    var location: LocationBean? = null
}

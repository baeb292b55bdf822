/*
 * Coordinate pair of longitude and latitude, both defaulting to 0.0.
 */
package com.zaldanex.allclass.lib_common.beans

class LocationBean {

    var lng = 0.0
    var lat = 0.0

}

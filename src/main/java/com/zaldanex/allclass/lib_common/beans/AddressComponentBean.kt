/*
 * Holds a city name that defaults to an empty string.
 */
package com.zaldanex.allclass.lib_common.beans

class AddressComponentBean {

    var city: String = ""
}

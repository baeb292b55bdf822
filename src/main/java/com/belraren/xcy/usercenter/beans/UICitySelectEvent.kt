/*
 * Immutable city id and city name carried by a city selection event.
 */
package com.belraren.xcy.usercenter.beans

data class UICitySelectEvent(
    val cityId: String,
    val city: String
)

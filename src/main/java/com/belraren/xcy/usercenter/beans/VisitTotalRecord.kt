/*
 * Mutable pair of two integer counts with data-class equality and copy.
 */
package com.belraren.xcy.usercenter.beans

data class VisitTotalRecord(
    var dayNum: Int,
    var lastNum: Int
)

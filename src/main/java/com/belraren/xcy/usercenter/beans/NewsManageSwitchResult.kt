/*
 * Pairs one NewsManageParams option with its Int switch state, comparing by value.
 */
package com.belraren.xcy.usercenter.beans

data class NewsManageSwitchResult(val options: NewsManageParams,val state:Int)

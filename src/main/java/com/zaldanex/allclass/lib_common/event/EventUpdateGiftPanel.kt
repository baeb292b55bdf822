package com.zaldanex.allclass.lib_common.event

//刷新礼物列表
class EventUpdateGiftPanel {

}

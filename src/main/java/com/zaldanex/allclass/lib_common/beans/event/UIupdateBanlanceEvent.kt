package com.zaldanex.allclass.lib_common.beans.event

/**
 * @description: 刷新余额
 *
 */
class UIupdateBanlanceEvent {
}

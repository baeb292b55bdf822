/*
 * Data class event wrapping an AppUpdateEntity, with generated equals, hashCode and copy.
 */
package com.zaldanex.allclass.lib_common.beans

data class UIEventAppUpdate constructor(var appUpdateEntity: AppUpdateEntity)

/*
 * Pairs an optional DomainEntity with an environment mode, read from AppConfig.currentMode when
 * the object is created.
 */
package com.zaldanex.allclass.lib_common.beans

import com.zaldanex.allclass.lib_common.AppConfig

open class DomainEntityConfig {
    var entity: DomainEntity? = null
    var env: Int = AppConfig.currentMode
}

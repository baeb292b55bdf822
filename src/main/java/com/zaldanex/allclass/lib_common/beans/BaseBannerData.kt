/*
 * Jump data that may also carry a mixed banner entry.
 */
package com.zaldanex.allclass.lib_common.beans

import com.zaldanex.allclass.lib_common.route.bean.JumpAble

open class BaseBannerData:JumpAble(){
    var banner: MixBannerEntity? = null
}

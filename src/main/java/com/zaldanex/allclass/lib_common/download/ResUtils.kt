/*
 * Derives the local file name, e.g. "12_3" for id 12 and version 3, and checks the required
 * fields.
 */
package com.zaldanex.allclass.lib_common.download

fun ResEntity.getLocalFileName() = "${id}_${version}"

fun ResEntity.isValid() = id > 0L
        && !url.isNullOrEmpty()
        && version != 0
        && !crc.isNullOrEmpty()

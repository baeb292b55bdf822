/*
 * Wraps a ResEntity with a status and the local file name and path, which Downloader sets once the
 * file passes its CRC check. Equality and hash use only the resource id, so hashed sets keep one
 * task per id.
 */
package com.zaldanex.allclass.lib_common.download

class DownTaskEntity {
    var res: ResEntity = ResEntity()
    var status: Int = STATUS_NOTDOWN
    var filePath: String? = null
    var fileName: String? = null

    constructor()

    constructor(res: ResEntity, fileName: String? = null, filePath: String? = null) {
        this.res = res
        this.fileName = fileName
        this.filePath = filePath
    }

    override fun equals(other: Any?): Boolean {
        if (other is DownTaskEntity) {
            return other.res.id == this.res.id
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return res.id.hashCode()
    }

    /**
     * Unlike equals, this also compares crc; two null crcs count as a match.
     */
    fun isNotUpdated(other: DownTaskEntity): Boolean {
        return other.res.id == this.res.id && other.res.crc == this.res.crc
    }

    companion object {
        const val STATUS_NOTDOWN = 0
        const val STATUS_DOWNLOADING = 1

        @JvmStatic
        fun toDownloadTask(res: ResEntity): DownTaskEntity {
            return DownTaskEntity(res)
        }
    }
}

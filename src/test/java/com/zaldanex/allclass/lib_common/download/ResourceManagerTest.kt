package com.zaldanex.allclass.lib_common.download

import android.app.Application
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.AppUnderTest.await
import com.zaldanex.allclass.lib_utils.FileUtils
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.server.CommonApi

/**
 * C9, effect resources: the list (#15) that the app's start fetches, and a resource downloaded
 * (#16) into files/resource/<id>_<version>, checked by its CRC32.
 */
class ResourceManagerTest : AppTest() {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = AppUnderTest.started(backend)
        // the start fetches the list (#15) after the host config
        await("resource list") { ResourceManager.resourceList.isNotEmpty() }
    }

    private fun download(id: Long): Pair<Boolean, DownTaskEntity> {
        var result: Pair<Boolean, DownTaskEntity>? = null
        ResourceManager.downloadResource(id) { result = it; Unit }
        // a refused file is tried 3 more times, 2 s apart
        await("download of $id", 30_000) { result != null }
        return result!!
    }

    private fun localFile(name: String) = File(FileUtils.getAppFilesDir(app, "resource"), name)

    @Test
    fun listedResourceIsDownloaded() {
        val served = backend.common().file("res/avatar_green.png").bytes
        assertEquals(CommonApi.crc32(served), ResourceManager.getResource(2)!!.res.crc)

        val (ok, task) = download(2)

        assertTrue(ok)
        assertEquals(localFile("2_1").path, task.filePath)
        assertArrayEquals(served, localFile("2_1").readBytes())
        assertEquals(task.filePath, ResourceManager.getResourceFile(2))
    }

    /** The CRC of the list decides: a stale local copy is fetched again, a mismatching download is not kept. */
    @Test
    fun fileNotMatchingTheListedCrcIsRefused() {
        localFile("3_1").apply { parentFile!!.mkdirs() }.writeBytes(byteArrayOf(1, 2, 3))
        val (fresh, _) = download(3)
        assertTrue(fresh)
        assertArrayEquals(backend.common().file("res/avatar_blue.png").bytes, localFile("3_1").readBytes())

        // the file changes on the server after the list was fetched
        backend.common().addResource(9, 1, 1, "gift", "gift.png", byteArrayOf(10, 20, 30))
        ResourceManager.pullResourceList(true)
        await("list with resource 9") { ResourceManager.getResource(9) != null }
        backend.common().addResource(9, 1, 1, "gift", "gift.png", byteArrayOf(10, 20, 31))

        val (ok, task) = download(9)
        assertFalse(ok)
        assertEquals(null, task.filePath)
        assertFalse(localFile("9_1").exists())
    }
}

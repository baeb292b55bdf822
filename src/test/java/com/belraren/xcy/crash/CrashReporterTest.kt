package com.belraren.xcy.crash

import com.tencent.bugly.crashreport.CrashReport
import com.zaldanex.allclass.lib_common.AppUnderTest
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.BackendServer
import java.io.File

/** A11: the app's start sets up the crash reporter with the channel; a crash is written with it. */
@RunWith(RobolectricTestRunner::class)
class CrashReporterTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = AppUnderTest.startBackend()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            AppUnderTest.stopBackend(backend)
        }
    }

    @Test
    fun theStartSetsUpCrashReportsWithTheChannel() {
        val app = AppUnderTest.started(backend)
        val reports = File(app.filesDir, "crashreports")
        // CrashReporter sets up on the io scheduler.
        AppUnderTest.await("crash reporter") { CrashReport.isInitialized() && CrashReport.getAppChannel() == "xcy_as" }

        val crash = Thread { throw IllegalStateException("crash on purpose") }
        crash.start()
        crash.join()
        val report = reports.listFiles()!!.single().readText()
        assertTrue(report.contains("channel: xcy_as"))
        assertTrue(report.contains("crash on purpose"))
    }
}

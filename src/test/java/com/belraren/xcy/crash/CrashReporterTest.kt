package com.belraren.xcy.crash

import com.tencent.bugly.crashreport.CrashReport
import com.zaldanex.allclass.lib_common.AppTest
import com.zaldanex.allclass.lib_common.AppUnderTest
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test

/** A11: the app's start sets up the crash reporter with the channel; a crash is written with it. */
class CrashReporterTest : AppTest() {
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

package com.zaldanex.allclass.lib_thirdparty

import android.app.Application
import android.os.Looper.getMainLooper
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.PushAgent
import com.zaldanex.allclass.lib_common.AppBootstrap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushControlTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
    }

    @Test
    fun umengStartsFullyOnlyOnceThePrivacyConsentIsGiven() {
        // The app's start on a fresh install, before consent (VoiceApplication.onCreate, run by
        // Robolectric before the test): pre-init only, on no thread either.
        assertTrue(UMConfigure.isPreInit())
        assertFalse(umengInitWithin(300))
        assertFalse(PushControl.isAgreed())

        // The user agrees on the login screen (LoginActivity): full init, push registered, consent kept.
        PushControl.initUmeng(app, "xcy_as")
        shadowOf(getMainLooper()).idle()
        assertTrue(UMConfigure.isInit())
        assertEquals("YOUR_UMENG_PROD_APP_KEY", UMConfigure.getAppKey())
        assertNotNull(PushAgent.getInstance(app).registrationId)
        assertTrue(PushControl.isAgreed())

        // Next app start: the kept consent lets init (as VoiceApplication.onCreate calls it) do the
        // full init by itself (on its own thread).
        forgetUmengInit()
        PushControl.init(app, AppBootstrap.appChannel, "prod")
        assertTrue(umengInitWithin(5000))
    }

    private fun umengInitWithin(millis: Long): Boolean {
        val deadline = System.currentTimeMillis() + millis
        while (!UMConfigure.isInit() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        return UMConfigure.isInit()
    }

    companion object {
        /** A fresh install: forgotten before Robolectric starts the app for the test. */
        @BeforeClass
        @JvmStatic
        fun freshInstall() = forgetUmengInit()

        /** The SDK stand-in keeps its init state in statics, which outlive one test in Robolectric's sandbox. */
        private fun forgetUmengInit() {
            for (name in listOf("preInitDone", "initDone")) {
                UMConfigure::class.java.getDeclaredField(name).apply { isAccessible = true }.setBoolean(null, false)
            }
        }
    }
}

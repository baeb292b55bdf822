package com.zaldanex.allclass.lib_common

import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.BackendServer

/**
 * A test class of the app against the backend replacement (AppUnderTest): the class's tests share
 * one server; before each test the app has started against it, after each its screens and session
 * are ended.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun startApp() {
        AppUnderTest.started(backend)
    }

    @After
    fun stopApp() = AppUnderTest.stop()

    companion object {
        lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = AppUnderTest.startBackend()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = AppUnderTest.stopBackend(backend)
    }
}

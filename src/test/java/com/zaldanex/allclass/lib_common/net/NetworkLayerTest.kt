package com.zaldanex.allclass.lib_common.net

import androidx.fragment.app.FragmentActivity
import com.belraren.xcy.account.LoginActivity
import com.zaldanex.allclass.lib_common.AppUnderTest
import com.zaldanex.allclass.lib_common.AppUnderTest.await
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.api.CommonRepository
import com.zaldanex.allclass.lib_common.beans.FaceBagBean
import com.zaldanex.allclass.lib_common.beans.base.ApiException
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.BackendServer

/**
 * C4, the network layer as lib_common's calls use it: Domain hosts from the host config, the
 * session in the common headers, token refresh on 600 and logout on 601.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {
    @Before
    fun setUp() {
        AppUnderTest.started(backend)
    }

    @After
    fun tearDown() {
        AppUnderTest.stop()
    }

    private fun stickerList(): Result<FaceBagBean> {
        var result: Result<FaceBagBean>? = null
        CommonRepository.getFaceBagList().subscribe({ result = Result.success(it) }, { result = Result.failure(it) })
        await("sticker list") { result != null }
        return result!!
    }

    @Test
    fun domainHostsSessionHeadersRefreshOn600LogoutOn601() {
        val port = backend.http().port()
        val user = backend.users().createUser("me").also { AppUnderTest.login(it) }
        // a 601 is acted on for the activity in front
        AppUnderTest.launch(FragmentActivity::class.java)

        assertEquals(true, stickerList().isSuccess)
        val served = backend.http().served()
        assertEquals("localhost:$port", served.first { it.path == "/voiceapp/host/config" }.header("Host"))
        val list = served.last { it.path == "/voiceapp/emoticon/lists" }
        assertEquals("127.0.0.1:$port", list.header("Host"))
        assertEquals(user.pfid, list.header("USER-PFID"))
        assertEquals(user.accessToken, list.header("USER-TOKEN"))

        // 600: the call fails, the client refreshes the token (#25) and goes on with the new one
        val expired = user.accessToken
        backend.users().expireAccessToken(user.pfid)
        assertEquals(600, (stickerList().exceptionOrNull() as ApiException).code)
        await("token refresh") { AuthSession.accessToken != expired }
        assertEquals(user.accessToken, AuthSession.accessToken)
        assertNotEquals(expired, user.accessToken)
        assertEquals(true, stickerList().isSuccess)
        assertEquals(user.accessToken, backend.http().served().last().header("USER-TOKEN"))

        // 601: logged out, and the login page (route 10) opened
        backend.users().revoke(user.pfid)
        assertEquals(601, (stickerList().exceptionOrNull() as ApiException).code)
        await("logout") { !AuthSession.isLoggedIn }
        assertEquals(LoginActivity::class.java.name, AppUnderTest.lastStarted()!!.component!!.className)
        assertFalse(AuthSession.isLoggedIn)
    }

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // the start host is "localhost"; the host config (#1) answers 127.0.0.1 hosts
            backend = AppUnderTest.startBackend { it.httpUrl().replace("127.0.0.1", "localhost") }
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = AppUnderTest.stopBackend(backend)
    }
}

package com.dralatec.gamesdk.account

import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.dralatec.gamesdk.module.account.AccountManager
import com.dralatec.gamesdk.testing.Harness
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginApiTest {

    @Test
    fun parsesTheThreeKindsOfReply() {
        val mock = MockWebServer()
        mock.enqueue(MockResponse().setBody("""{"status":0,"message":"ok","data":{"access_token":"t1","id_verify":1,"plat_uid":"u1"}}"""))
        mock.enqueue(MockResponse().setResponseCode(500).setBody("""{"status":1018,"message":"账号注销中","data":"t2"}"""))
        mock.enqueue(MockResponse().setBody(""))
        mock.start()
        Harness.startServer(domain = mock.url("/").toString().removeSuffix("/"))
        UrlConfig.getInstance().updateLocalConfig(RuntimeEnvironment.getApplication())
        val manager = AccountManager.getInstance()

        val ok = runBlocking { manager.loginApi(4, kId = "k", macKey = "m") }!!
        assertEquals("login_type=4&kid=k&mac_key=m", mock.takeRequest().body.readUtf8())
        assertEquals(0, ok.status)
        assertEquals("u1", ok.data!!.plat_uid)

        val cancelling = runBlocking { manager.loginApi(3, token = "x") }!!
        assertEquals(1018, cancelling.status)
        assertEquals("账号注销中", cancelling.message)
        assertEquals("t2", cancelling.dataStr)
        assertEquals(500, cancelling.code)
        assertNull(cancelling.data)

        val empty = runBlocking { manager.loginApi(3, token = "x") }!!
        assertEquals(-1, empty.status)
        assertEquals(200, empty.code)
        assertNull(empty.message)
        mock.shutdown()
    }
}

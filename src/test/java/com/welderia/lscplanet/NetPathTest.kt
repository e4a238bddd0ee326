/*
 * Logs in through GuestModel with a CallbackSubscriber whose callbacks append to an event list, so
 * the order of complete, success and fail can be asserted. Answers come from the signed-up
 * backend, from a one-request socket server that returns a chosen body, or from a closed port. The
 * last test uses the login button instead, and a latch holds the server's answer while
 * LoadingDialog is on screen.
 */
package com.welderia.lscplanet

import com.welderia.lscplanet.entity.TokenEntity
import com.welderia.lscplanet.guest.LoginActivity
import com.welderia.lscplanet.mvp.model.GuestModel
import com.welderia.lscplanet.net.CallbackSubscriber
import com.welderia.lscplanet.widget.dialog.LoadingDialog
import com.welderia.lscplanet.widget.dialog.PromptDialog
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

/**
 * The path every request takes: presenter or model, Retrofit, the subscriber contract and the
 * loading dialog.
 */
class NetPathTest : JobBase() {

    private fun login(activity: LoginActivity, tel: String, password: String, events: MutableList<String>) {
        // Each callback appends one line, "complete", "success <token>" or "fail <code> <msg>";
        // tests wait until two lines are present.
        GuestModel(activity).login(tel, password, "test", CallbackSubscriber<TokenEntity>(activity).apply {
            completeCallback = { events.add("complete") }
            successCallback = { _, data -> events.add("success " + data.token) }
            failCallback = { code, msg -> events.add("fail $code $msg") }
        })
    }

    /** A server on this machine that answers the first request with [answer], or drops it. */
    private fun oneShotServer(answer: String?, release: CountDownLatch = CountDownLatch(0)): Int {
        // Port 0 binds a free port, and the socket is bound at once, so the client can connect
        // even before accept runs.
        val server = ServerSocket(0)
        // A daemon thread, so a server that never gets a request does not keep the JVM alive.
        thread(isDaemon = true) {
            server.accept().use { socket ->
                val input = socket.getInputStream().bufferedReader()
                // Reads the request headers up to the blank line or the end of the stream; any
                // body is left unread.
                while (input.readLine()?.isNotEmpty() == true) { }
                // With the default count of 0 this returns at once; a count of 1 holds the answer
                // until the test releases it.
                release.await()
                // A null answer closes the socket without writing anything.
                if (answer != null) {
                    // Content-Length uses the string's length, which matches the byte count only
                    // for ASCII bodies like the ones these tests send.
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n" +
                            "Content-Length: ${answer.length}\r\nConnection: close\r\n\r\n$answer").toByteArray())
                }
            }
            // Closed after one connection, so it serves exactly one request.
            server.close()
        }
        return server.localPort
    }

    @Test
    fun answersReachCompleteThenSuccessOrFail() {
        val tel = signUp()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val events = mutableListOf<String>()
        login(activity, tel, PASSWORD, events)
        // Two events arrive, and complete always comes first.
        waitUntil { events.size == 2 }
        assertEquals("complete", events[0])
        assertTrue(events[1].startsWith("success "))
        events.clear()
        // A wrong password gives a fail with code 400.
        login(activity, tel, "Wrong#pass1", events)
        waitUntil { events.size == 2 }
        assertEquals("complete", events[0])
        assertTrue(events[1], events[1].startsWith("fail 400 "))
    }

    @Test
    fun unparsableAndNetworkErrorsAlsoCompleteAndFail() {
        // The HTTP status is 200, but the body has code 403; the body's code and msg are what
        // reach fail.
        System.setProperty("lsc.base_url", "http://127.0.0.1:" + oneShotServer("{\"code\":403,\"msg\":\"Refused\",\"data\":\"\"}") + "/")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val events = mutableListOf<String>()
        login(activity, newTel(), PASSWORD, events)
        waitUntil { events.size == 2 }
        assertEquals(listOf("complete", "fail 403 Refused"), events)

        // Bound and then closed at once, leaving a port that this test does not serve.
        val closed = ServerSocket(0).use { it.localPort }
        System.setProperty("lsc.base_url", "http://127.0.0.1:$closed/")
        val second = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        events.clear()
        login(second, newTel(), PASSWORD, events)
        waitUntil { events.size == 2 }
        assertEquals("complete", events[0])
        // A connection failure still completes, then fails with code 102.
        assertTrue(events[1], events[1].startsWith("fail 102 "))
    }

    @Test
    fun loadingDialogShowsWhileTheRequestRunsAndClosesAfter() {
        val release = CountDownLatch(1)
        System.setProperty("lsc.base_url", "http://127.0.0.1:" +
                oneShotServer("{\"code\":400,\"msg\":\"Wrong password\"}", release) + "/")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.edt_phone.setText(newTel())
        activity.edt_pwd.setText(PASSWORD)
        // The button runs the same login path, which shows LoadingDialog while the request waits.
        activity.btn_login.performClick()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("LoadingDialog") != null }
        val loading = activity.supportFragmentManager.findFragmentByTag("LoadingDialog") as LoadingDialog
        assertTrue(loading.dialog!!.isShowing)
        // Released only after the dialog has been seen showing, so the request was still running
        // when it was checked.
        release.countDown()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("PromptDialog") != null }
        // The 400 answer ends in a PromptDialog, and by then the loading dialog has been removed.
        assertNull(activity.supportFragmentManager.findFragmentByTag("LoadingDialog"))
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("PromptDialog") as PromptDialog)
    }
}

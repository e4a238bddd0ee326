/*
 * Base class of every job test: @Before points the app at the shared backend and clears two static
 * caches, @After waits until HTTP calls have drained, and waitUntil, newTel and signUp are the
 * helpers the tests build on. The backend is started lazily on first use and then reused.
 */
package com.welderia.lscplanet

import android.os.Looper
import android.support.v4.content.FileProvider
import android.support.v4.content.LocalBroadcastManager
import backend.Backend
import com.welderia.lscplanet.api.AccountApi
import com.welderia.lscplanet.api.CommonApi
import com.welderia.lscplanet.helper.AppUtils
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicInteger

/**
 * Every job test: the app under Robolectric against the backend replacement, started once on a
 * free port of this machine and named to the app through the lsc.base_url setting.
 */
@RunWith(RobolectricTestRunner::class)
abstract class JobBase {

    companion object {
        /**
         * Port 0 lets the system choose a free port.
         */
        val backend: Backend by lazy { Backend.start(0) }
        /**
         * Seeded from nanoTime so numbers differ between runs; incrementAndGet keeps them unique
         * within a run.
         */
        private val telCounter = AtomicInteger((System.nanoTime() % 1000000).toInt())
        const val PASSWORD = "Planet#2025x"
    }

    @Before
    fun pointAppAtBackend() {
        System.setProperty("lsc.base_url", backend.baseUrl())
        // FileProvider keeps the roots of the first test's data folder; each test has its own
        val roots = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        (roots.get(null) as MutableMap<*, *>).clear()
        // The one LocalBroadcastManager would still hand broadcasts to the pages of earlier tests
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Answers still on their way would land in the next test's looper and save another user's data there. */
    @After
    fun finishRequests() {
        val calls = (LSApplication.app.retrofitFactory.retrofit().callFactory() as OkHttpClient).dispatcher()
        var quiet = 0
        // Ends only after more than five checks in a row, about 120 ms, with no running call, so a
        // call started by an answer is also awaited.
        waitUntil { Thread.sleep(20); if (calls.runningCallsCount() == 0) quiet++ else quiet = 0; quiet > 5 }
    }

    /** Runs the main looper (where answers arrive) until the condition holds. */
    fun waitUntil(timeoutMs: Long = 30000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // Throws IllegalStateException once the timeout passes with the condition still false.
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A last idle runs whatever the step that met the condition queued.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Eight zero-padded digits after 139: counter 42 gives "13900000042"; the seed is below
     * 1000000, so it fits.
     */
    fun newTel() = "139" + String.format("%08d", telCounter.incrementAndGet())

    /** Registers a new user through the app's own API and saves its token as the app does. */
    fun signUp(tel: String = newTel()): String {
        val factory = LSApplication.app.retrofitFactory
        factory.create(CommonApi::class.java).sendCode(tel).blockingFirst()
        val result = factory.create(AccountApi::class.java)
            .register(PASSWORD, backend.baseUrl() + "img/a.png", tel, Backend.lastCode(tel), Backend.inviteCode(), "test")
            .blockingFirst()
        // data!! throws if registration failed; saveToken stores the token as the app's own login
        // would.
        AppUtils.saveToken(result.data!!)
        return tel
    }
}

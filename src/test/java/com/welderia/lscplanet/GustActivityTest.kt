/*
 * Checks the two outcomes of the welcome screen as set by the backend's system value: when open it
 * fades in the login and register buttons, when in maintenance it finishes and starts
 * MaintainActivity with the reason as the maintain extra. The maintenance test restores system to
 * 1 in finally so following tests meet an open system.
 */
package com.welderia.lscplanet

import android.view.View
import com.welderia.lscplanet.guest.GustActivity
import com.welderia.lscplanet.guest.MaintainActivity
import kotlinx.android.synthetic.main.activity_guest.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class GustActivityTest : JobBase() {

    @Test
    fun openSystemRevealsLoginAndRegister() {
        backend.settings.system = 1
        val activity = Robolectric.buildActivity(GustActivity::class.java).setup().get()
        assertTrue(activity.application is LSApplication)
        waitUntil { activity.layout_btn.visibility == View.VISIBLE }
        // Moves the clock three seconds so the fade-in finishes and alpha reaches exactly 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(1f, activity.layout_btn.alpha)
    }

    @Test
    fun maintenanceOpensMaintainScreenWithReasonAndCloses() {
        backend.settings.system = 0
        backend.settings.reason = "Upgrading the ledger"
        try {
            val activity = Robolectric.buildActivity(GustActivity::class.java).setup().get()
            waitUntil { activity.isFinishing }
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(MaintainActivity::class.java.name, next.component!!.className)
            assertEquals("Upgrading the ledger", next.getStringExtra("maintain"))
        } finally {
            backend.settings.system = 1
        }
    }
}

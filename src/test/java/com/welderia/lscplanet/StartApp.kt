/*
 * Launches GustActivity against the test backend and waits until layout_btn is visible or the
 * activity finishes. It then runs three more seconds of looper time and prints the backend URL and
 * every visible, non-empty text on the screen.
 */
package com.welderia.lscplanet

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welderia.lscplanet.guest.GustActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start command: the app from its launcher Activity against the backend replacement,
 * printing the texts its first screen shows.
 */
class StartApp : JobBase() {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(GustActivity::class.java).setup().get()
        waitUntil { activity.findViewById<View>(R.id.layout_btn).visibility == View.VISIBLE || activity.isFinishing }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        println("== backend: " + backend.baseUrl())
        println("== " + activity.javaClass.simpleName + " shows:")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        // isShown is false when the view or any ancestor is hidden, so hidden branches are
        // skipped; ViewGroups recurse depth-first in child order.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}

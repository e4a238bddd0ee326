/*
 * Single-method callback, so a Kotlin lambda can serve as the listener.
 */
package com.welderia.lscplanet.widget.scrollable

/**
 * Gets the header scroll of ScrollableLayout: currentY from 0 (expanded) to maxY (collapsed).
 */
fun interface OnScrollListener {
    fun onScroll(currentY: Int, maxY: Int)
}

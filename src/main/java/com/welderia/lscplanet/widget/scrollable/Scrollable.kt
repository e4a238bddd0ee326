/*
 * ScrollableHelper asks this view whether it can still scroll up.
 */
package com.welderia.lscplanet.widget.scrollable

import android.view.View

/**
 * A page inside ScrollableLayout; its view scrolls once the header is collapsed.
 */
interface Scrollable {
    fun getScrollableView(): View
}

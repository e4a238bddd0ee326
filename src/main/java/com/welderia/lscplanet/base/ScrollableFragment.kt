/*
 * Adds the Scrollable interface to BaseLazyListFragment without changing its behavior.
 */
package com.welderia.lscplanet.base

import com.welderia.lscplanet.widget.scrollable.Scrollable

abstract class ScrollableFragment : BaseLazyListFragment(), Scrollable {

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

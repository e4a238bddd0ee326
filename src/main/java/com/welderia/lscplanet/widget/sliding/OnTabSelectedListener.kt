/*
 * SlidingTabLayout calls it with the index of each newly selected tab.
 */
package com.welderia.lscplanet.widget.sliding

interface OnTabSelectedListener {
    fun onTabSelected(position: Int)
}

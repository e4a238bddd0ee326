/*
 * Serves the pages from a fixed array, in array order.
 */
package com.welderia.library.lazy

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * Pager adapter over a fixed set of pages; the pager's visibility hint drives their lazy loading.
 */
class LazyPageAdapter(fm: FragmentManager, private val fragments: Array<out Fragment>) : FragmentPagerAdapter(fm) {

    /**
     * Returns the same instance each time; FragmentPagerAdapter asks only when no fragment exists
     * yet for that position.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount() = fragments.size
}

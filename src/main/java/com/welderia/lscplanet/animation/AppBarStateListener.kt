/*
 * Reports only transitions between the three states, not every offset.
 */
package com.welderia.lscplanet.animation

import android.support.design.widget.AppBarLayout

/**
 * 把 AppBarLayout 的偏移换算成展开、收起、中间三种状态，状态改变时回调
 */
class AppBarStateListener : AppBarLayout.OnOffsetChangedListener {

    enum class AppBarState { EXPANDED, COLLAPSED, IDLE }

    /**
     * Starting at IDLE means a first EXPANDED or COLLAPSED reading is reported and a first IDLE
     * one is not.
     */
    private var currentState = AppBarState.IDLE
    private var onStateChanged: ((AppBarLayout, AppBarState) -> Unit)? = null

    fun setOnStateChanged(onStateChanged: (AppBarLayout, AppBarState) -> Unit) {
        this.onStateChanged = onStateChanged
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val state = when {
            verticalOffset == 0 -> AppBarState.EXPANDED
            // With totalScrollRange 300, offset -300 is COLLAPSED and -150 is IDLE; 0 is always
            // EXPANDED, even when the range is 0.
            Math.abs(verticalOffset) >= appBarLayout.totalScrollRange -> AppBarState.COLLAPSED
            else -> AppBarState.IDLE
        }
        if (state != currentState) {
            currentState = state
            onStateChanged?.invoke(appBarLayout, state)
        }
    }
}

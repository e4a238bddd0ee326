/*
 * Forwards every scroll change of a ScrollView to one optional ScrollViewListener, after the
 * ScrollView has handled the change itself.
 */
package com.welderia.lscplanet.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * ScrollView，滚动时回调 ScrollViewListener
 */
class ObservableScrollView : ScrollView {

    private var scrollViewListener: ScrollViewListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Only one listener is kept, and a second call replaces the first.
     */
    fun setScrollViewListener(scrollViewListener: ScrollViewListener) {
        this.scrollViewListener = scrollViewListener
    }

    override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
        super.onScrollChanged(x, y, oldx, oldy)
        // x and y are the new scroll offsets and oldx and oldy the previous ones, as ScrollView
        // reports them. When no listener is set, this call is skipped.
        scrollViewListener?.onScrollChanged(this, x, y, oldx, oldy)
    }

    interface ScrollViewListener {
        fun onScrollChanged(observableScrollView: ObservableScrollView?, x: Int, y: Int, oldx: Int, oldy: Int)
    }
}

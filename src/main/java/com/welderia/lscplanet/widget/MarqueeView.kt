/*
 * Rotates notices vertically in a ViewFlipper. setMarqueeAdapter builds one child for each adapter
 * item, and the flipper swaps children every 3000 ms with 500 ms slide animations. Item clicks go
 * to a single optional listener.
 */
package com.welderia.lscplanet.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ViewFlipper

import com.welderia.lscplanet.adapter.MarqueeAdapter

/**
 * 上下翻滚的公告栏：每条公告一个子 View，由 MarqueeAdapter 生成
 */
class MarqueeView : ViewFlipper {

    /**
     * The listener is read at click time, so one set after setMarqueeAdapter still receives clicks
     * from the existing children.
     */
    private var onItemClickListener: ((View, String?, Int) -> Unit)? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        flipInterval = 3000
        // The next item moves in from below while the current one moves out at the top.
        inAnimation = slide(1f, 0f)
        outAnimation = slide(0f, -1f)
    }

    /**
     * The Y values are fractions of the view's own height: 1 is one full height below and -1 is
     * one full height above.
     */
    private fun slide(fromY: Float, toY: Float): Animation =
            TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY).apply { duration = 500 }

    fun setMarqueeAdapter(adapter: MarqueeAdapter) {
        // Old children are removed first, so calling this again replaces the notices instead of
        // adding to them.
        removeAllViews()
        adapter.items.forEachIndexed { position, item ->
            val view = adapter.createView(item)
            view.setOnClickListener { onItemClickListener?.invoke(it, item, position) }
            addView(view)
        }
    }

    /**
     * The listener gets the clicked view, its item and its position.
     */
    fun setOnItemClickListener(listener: (View, String?, Int) -> Unit) {
        onItemClickListener = listener
    }
}

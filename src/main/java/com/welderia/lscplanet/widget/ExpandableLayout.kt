/*
 * Animates a FrameLayout's height between zero and its full measured size. setExpanded runs a
 * ValueAnimator on the expansion fraction, each frame requests a layout, and onMeasure scales the
 * measured height by that fraction.
 */
package com.welderia.lscplanet.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 可展开收起的面板：高度按展开比例缩放，收起后隐藏。初始为收起
 */
class ExpandableLayout : FrameLayout {

    var isExpanded = false
        private set

    private var expansion = 0f
    private var animator: ValueAnimator? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        visibility = GONE
    }

    fun expand() = setExpanded(true)

    fun collapse() = setExpanded(false)

    fun toggle() = setExpanded(!isExpanded)

    /**
     * The view becomes VISIBLE before the animation starts so it can be measured while it grows,
     * and it turns GONE only when the fraction reaches exactly 0.
     */
    private fun setExpanded(expanded: Boolean) {
        isExpanded = expanded
        if (expanded) {
            visibility = VISIBLE
        }
        // Cancelling the running animator and starting again from the current expansion lets a
        // toggle in mid-animation reverse smoothly, for example from 0.4 back to 0.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(expansion, if (expanded) 1f else 0f).apply {
            duration = 300
            addUpdateListener {
                expansion = it.animatedValue as Float
                if (expansion == 0f) {
                    visibility = GONE
                }
                requestLayout()
            }
            start()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // With a measured height of 200 and an expansion of 0.5 the view reports 100, and at 0 it
        // reports 0.
        setMeasuredDimension(measuredWidth, Math.round(measuredHeight * expansion))
    }
}

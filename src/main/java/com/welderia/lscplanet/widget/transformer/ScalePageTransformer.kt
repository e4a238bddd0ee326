/*
 * Scales ViewPager pages down toward minScale as they move away from the centre. It also shifts
 * the horizontal pivot, so a shrinking page stays anchored to the side nearest the current page.
 */
package com.welderia.lscplanet.widget.transformer

import android.support.v4.view.ViewPager
import android.view.View

class ScalePageTransformer : ViewPager.PageTransformer {

    private var minScale: Float = 0f
    private val pivotFactor = 0.5f

    constructor() : this(0.8f)

    constructor(minScale: Float) {
        this.minScale = minScale
    }

    override fun transformPage(page: View, position: Float) {
        val pageWidth = page.width
        val pageHeight = page.height
        // Integer division, so an odd height of 101 gives a pivot of 50, not 50.5.
        page.pivotY = (pageHeight / 2).toFloat()
        page.pivotX = (pageWidth / 2).toFloat()
        when {

            position < -1 ->// [-Infinity,-1)
            {
                // This page is way off-screen to the left.
                page.scaleX = minScale
                page.scaleY = minScale
                page.pivotX = pageWidth.toFloat()
            }
            position <= 1 ->// [-1,1]
            {
                // Scale the page down (between minScale and 1)
                if (position < 0) {
                    // With minScale 0.8 and position -0.5, scale is 0.8 + 0.2 × 0.5 = 0.9 and
                    // pivotX is 0.75 of the width. At -1 this gives 0.8 with the pivot at the
                    // right edge, matching the branch above.
                    val scaleFactor = minScale + (1 - minScale) * (1 + position)
                    page.scaleX = scaleFactor
                    page.scaleY = scaleFactor
                    page.pivotX = pageWidth * (pivotFactor + pivotFactor * -position)
                } else {
                    // Mirror case: position 0.5 gives scale 0.9 and pivotX at 0.25 of the width.
                    // At 1 it reaches minScale with the pivot at 0, matching the last branch.
                    val scaleFactor = minScale + (1 - minScale) * (1 - position)
                    page.scaleX = scaleFactor
                    page.scaleY = scaleFactor
                    page.pivotX = pageWidth * (pivotFactor * (1 - position))
                }
            }
            else ->
                // (1,+Infinity]
                // This page is way off-screen to the right.
            {
                page.pivotX = 0f
                page.scaleX = minScale
                page.scaleY = minScale
            }
        }
    }
}

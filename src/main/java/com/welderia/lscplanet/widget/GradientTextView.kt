/*
 * Paints the TextView's glyphs with a horizontal linear gradient from R.color.M to R.color.P,
 * rebuilding the shader in onLayout so that the gradient spans the view's current width.
 */
package com.welderia.lscplanet.widget

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.TextView

import com.welderia.lscplanet.R

/**
 * 渐变TextView
 */
class GradientTextView : TextView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The shader is rebuilt only when the bounds changed. With a width of 200 the gradient
        // runs from x=0 to x=200, and CLAMP keeps the end colors past either edge.
        if (changed) {
            val paint = this.paint
            paint.shader = LinearGradient(0f, 0f, 1f * width, 0f,
                    ContextCompat.getColor(context, R.color.M),
                    ContextCompat.getColor(context, R.color.P),
                    Shader.TileMode.CLAMP)
        }
    }

}

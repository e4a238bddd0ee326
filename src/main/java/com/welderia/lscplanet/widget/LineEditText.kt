/*
 * An EditText whose background is made transparent and which draws a single underline along its
 * bottom edge. The line's color and width switch between a normal pair and a focused pair. The
 * focus listener mutates the shared linePaint, and onDraw draws with whatever the paint holds at
 * that moment.
 */
package com.welderia.lscplanet.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet

import com.welderia.lscplanet.R

/**
 * 重写 EditText，增加获取焦点与未获取焦点下的下划线
 */
class LineEditText : AppCompatEditText {

    private val lineColor: Int
    private val focusLineColor: Int
    private val lineWidth: Float
    private val focusLineWidth: Float
    private val linePaint: Paint

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.editTextStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
            defStyleAttr) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.LineEditText)
        lineColor = a.getColor(R.styleable.LineEditText_lineColor, Color.LTGRAY)
        focusLineColor = a.getColor(R.styleable.LineEditText_focusLineColor, Color.BLUE)
        // getDimension returns pixels, so the 1f fallback is one pixel, not 1 dp.
        lineWidth = a.getDimension(R.styleable.LineEditText_lineWidth, 1f)
        focusLineWidth = a.getDimension(R.styleable.LineEditText_focusLineWidth, 1f)
        a.recycle()

        linePaint = Paint().apply {
            color = lineColor
            strokeWidth = lineWidth
        }

        // Replacing the theme background leaves the line drawn in onDraw as the only underline.
        setBackgroundColor(Color.TRANSPARENT)

        // This listener replaces any focus listener set from outside. It only changes the paint
        // and relies on the view being redrawn after the focus change.
        setOnFocusChangeListener { v, hasFocus ->
            linePaint.apply {
                if (hasFocus) {
                    color = focusLineColor
                    strokeWidth = focusLineWidth
                } else {
                    color = lineColor
                    strokeWidth = lineWidth
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val width = measuredWidth
        // y = height - 1 puts the stroke on the bottom pixel row. The end x adds scrollX, so a 300
        // px wide view scrolled by 40 draws its line to x=340 in canvas coordinates.
        canvas?.drawLine(0f, height - 1f, (width + scrollX) * 1f, (height - 1).toFloat(), linePaint)
    }
}

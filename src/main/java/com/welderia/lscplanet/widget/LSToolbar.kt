/*
 * A Toolbar that shows its title in a centered, single-line TextView that it adds itself, with the
 * text cut off with an ellipsis at the end. The title is styled from the LSToolbar attributes,
 * which the constructor reads once into immutable fields. setText changes only that added view
 * afterwards. When fitsSystemWindows is set (the default is true), onMeasure makes the toolbar
 * taller by the status bar height.
 */
package com.welderia.lscplanet.widget

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.welderia.library.crypto.StatusBar
import com.welderia.lscplanet.R

class LSToolbar : Toolbar {

    private val title: String?
    private val titleColor: Int
    private val titleSize: Int
    private val fitsSystemWindows: Boolean

    private val titleView: TextView

    constructor(context: Context) : this(context, null)

    constructor(context: Context,
                attrs: AttributeSet?) : this(context, attrs, R.attr.toolbarStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
            defStyleAttr) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.LSToolbar)
        title = a.getString(R.styleable.LSToolbar_titleText)
        // The default is Color.WHITE. The default size of 16 is taken as pixels, not sp.
        titleColor = a.getColor(R.styleable.LSToolbar_titleColor, Color.WHITE)
        titleSize = a.getDimensionPixelSize(R.styleable.LSToolbar_titleSize, 16)
        fitsSystemWindows = a.getBoolean(R.styleable.LSToolbar_fitsSystemWindows, true)
        a.recycle()

        titleView = TextView(context)
        titleView.text = title
        titleView.setTextColor(titleColor)
        // getDimensionPixelSize has already converted the size to pixels, so it is applied with
        // COMPLEX_UNIT_PX to avoid scaling it a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize * 1f)
        titleView.maxLines = 1
        titleView.ellipsize = TextUtils.TruncateAt.END
        val layoutParams = Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT)
        // Gravity.CENTER in the Toolbar.LayoutParams centers the added title view within the
        // toolbar.
        layoutParams.gravity = Gravity.CENTER
        addView(titleView, layoutParams)

        setFitsSystemWindows(fitsSystemWindows)
    }

    fun setText(s: String?) {
        titleView.text = s
    }

    fun setText(resId: Int) {
        // The resource overload resolves the string and then delegates to the String overload.
        setText(context.getString(resId))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The sizes come from the measure specs rather than the measured size. For example, with a
        // 56 px height spec and a 24 px status bar, the toolbar measures 80 px tall.
        if (fitsSystemWindows) {
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            val height = View.MeasureSpec.getSize(heightMeasureSpec)
            setMeasuredDimension(width, height + StatusBar.getStatusBarHeight(context))
        }
    }
}

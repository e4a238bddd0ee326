/*
 * Builds one equal-width TextView tab per title and marks currentItem by colour and by a strip
 * drawn under it. Selection always ends in selectTab. With no ViewPager attached, a tap calls it
 * directly. With a pager attached, a tap turns the pager, and the pager's page-change callback
 * calls it, so tab and page stay in step.
 */
package com.welderia.lscplanet.widget.sliding

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.welderia.lscplanet.R

/**
 * 等宽标签栏，选中的标签着色并在下方画指示线；可跟随 ViewPager，也可只设标题单独使用
 */
class SlidingTabLayout : LinearLayout {

    var currentItem = 0
        private set

    private var onTabSelectedListener: OnTabSelectedListener? = null
    private var viewPager: ViewPager? = null
    private val selectedColor = ContextCompat.getColor(context, R.color.M)
    private val indicatorPaint = Paint().apply { color = selectedColor }
    private val indicatorHeight = 2 * resources.displayMetrics.density
    /**
     * Kept as one instance so setupWithViewPager can remove it before adding it, leaving a single
     * registration on a pager that is set up twice.
     */
    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            selectTab(position)
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = HORIZONTAL
        setWillNotDraw(false)
    }

    fun setOnTabSelectedListener(onTabSelectedListener: OnTabSelectedListener) {
        this.onTabSelectedListener = onTabSelectedListener
    }

    /**
     * One tab per title; tapping a tab turns the pager, and turning the pager selects the tab.
     */
    fun setupWithViewPager(viewPager: ViewPager, titles: Array<out CharSequence>) {
        this.viewPager = viewPager
        // Read before the tabs are built so the first colouring already marks the pager's page.
        currentItem = viewPager.currentItem
        setTitles(*titles)
        viewPager.removeOnPageChangeListener(pageChangeListener)
        viewPager.addOnPageChangeListener(pageChangeListener)
    }

    fun setTitles(vararg titles: CharSequence) {
        removeAllViews()
        titles.forEachIndexed { position, title ->
            val tab = TextView(context)
            tab.text = title
            tab.gravity = Gravity.CENTER
            tab.setOnClickListener {
                val pager = viewPager
                if (pager != null) pager.currentItem = position else selectTab(position)
            }
            // Zero width with weight 1 splits the bar evenly: four tabs on 1080 px get 270 px
            // each.
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        updateTabs()
    }

    private fun selectTab(position: Int) {
        currentItem = position
        updateTabs()
        onTabSelectedListener?.onTabSelected(position)
    }

    private fun updateTabs() {
        // Every child is cast to TextView, which holds while setTitles adds all the children.
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).setTextColor(if (i == currentItem) selectedColor else Color.GRAY)
        }
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // No strip is drawn while currentItem has no tab, as before any titles are set.
        val tab = getChildAt(currentItem) ?: return
        // Drawn after the children so it lies on top; 2 dp is 6 px at density 3.
        canvas.drawRect(tab.left.toFloat(), height - indicatorHeight, tab.right.toFloat(), height.toFloat(), indicatorPaint)
    }
}

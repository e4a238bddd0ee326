/*
 * Collapses a header before the inner list scrolls, by scrolling the whole layout. onMeasure makes
 * the layout maxY taller than its parent, where maxY is the header height minus topOffset. The
 * intercept step decides for each gesture whether the layout or the current page's list, consulted
 * through helper, takes the drag. onTouchEvent then scrolls and flings with a Scroller that
 * computeScroll advances each frame. Every scroll passes through scrollTo, which clamps it to
 * 0..maxY and reports it to the listener.
 */
package com.welderia.lscplanet.widget.scrollable

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.widget.LinearLayout
import android.widget.Scroller

/**
 * 头部可收起的纵向布局：第一个子 View 为头部，其后的子 View（标签栏与 ViewPager）占满其余高度。
 * 上拖先收起头部（留下 topOffset），收起后由当前 Scrollable 的列表滚动；列表回到顶部后下拖再展开头部。
 */
class ScrollableLayout : LinearLayout {

    val helper = ScrollableHelper()

    /**
     * Pixels of the header still shown when it is collapsed.
     */
    var topOffset = 0
        set(value) {
            field = value
            // maxY is derived in onMeasure, so a new offset needs a fresh measure pass.
            requestLayout()
        }

    /**
     * True while the header is fully expanded.
     */
    val isAtTop: Boolean get() = scrollY == 0

    private var maxY = 0
    private var onScrollListener: OnScrollListener? = null
    private val scroller = Scroller(context)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val maximumVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity
    private var velocityTracker: VelocityTracker? = null
    private var downX = 0f
    private var downY = 0f
    private var lastY = 0f
    private var dragging = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
    }

    fun setOnScrollListener(onScrollListener: OnScrollListener) {
        this.onScrollListener = onScrollListener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val header = getChildAt(0)
        if (header != null) {
            // An unspecified height yields the header's full height; for example, 600 px with
            // topOffset 100 gives maxY 500.
            measureChildWithMargins(header, widthMeasureSpec, 0,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0)
            maxY = Math.max(header.measuredHeight - topOffset, 0)
        }
        // Taller than the parent by maxY, so the content below the header fills the screen
        // once the header is scrolled away.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY))
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                lastY = ev.y
                dragging = false
                // A new touch stops a running fling so the finger takes over from there.
                scroller.abortAnimation()
            }
            MotionEvent.ACTION_MOVE -> if (!dragging) {
                // Measured from the down point, so the slop test covers the whole move so far.
                val dy = ev.y - downY
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.x - downX)) {
                    // Up collapses the header; down expands it only when the list is at its top.
                    dragging = (dy < 0 && scrollY < maxY) || (dy > 0 && scrollY > 0 && helper.isTop())
                    // Restarting from here keeps the first scroll from jumping by the slop
                    // distance.
                    lastY = ev.y
                }
            }
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
        tracker.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastY = event.y
            MotionEvent.ACTION_MOVE -> {
                // Truncates to whole pixels and moves lastY by the same amount, so fractions carry
                // over: lastY 100.0 and y 97.6 give dy 2 and lastY 98.0.
                val dy = (lastY - event.y).toInt()
                // scrollBy ends in the overridden scrollTo, which clamps the position and notifies
                // the listener.
                scrollBy(0, dy)
                lastY -= dy
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                tracker.computeCurrentVelocity(1000, maximumVelocity.toFloat())
                // yVelocity is positive when the finger moves down, which must lower scrollY,
                // hence the minus sign.
                scroller.fling(0, scrollY, 0, -tracker.yVelocity.toInt(), 0, 0, 0, maxY)
                postInvalidateOnAnimation()
                tracker.recycle()
                velocityTracker = null
                dragging = false
            }
        }
        return true
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame jumps to the Scroller's position and requests another frame until the
            // fling ends.
            scrollTo(0, scroller.currY)
            postInvalidateOnAnimation()
        }
    }

    override fun scrollTo(x: Int, y: Int) {
        val currentY = Math.min(Math.max(y, 0), maxY)
        super.scrollTo(x, currentY)
        onScrollListener?.onScroll(currentY, maxY)
    }
}

/**
 * Holds the page whose list takes over scrolling once the header is collapsed.
 */
class ScrollableHelper {

    private var scrollable: Scrollable? = null

    fun setScrollable(scrollable: Scrollable) {
        this.scrollable = scrollable
    }

    /**
     * True when the current list cannot scroll further up, or there is none.
     */
    fun isTop(): Boolean {
        // With no page registered, a downward drag can always expand the header.
        val view = scrollable?.getScrollableView() ?: return true
        return !view.canScrollVertically(-1)
    }
}

/*
 * Animates a small diamond icon from one view toward another inside this FrameLayout, while the
 * target view pulses and the source view fades out. Progress is reported through a
 * LoadingListener. playParabolaAnimation reads both views' window locations, adds a temporary
 * TextView at the start point, and runs an AnimatorSet: the move, the pulse and the source fade
 * start together, and the icon fade follows the move. The listener calls onStart and a delayed
 * onArrived, then removes the temporary view before calling onFinished.
 */
package com.welderia.lscplanet.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.LoadingListener
import com.welderia.lscplanet.helper.AppUtils

class ParabolaLayout : FrameLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 从起点到终点的抛物线动画
     */
    fun playParabolaAnimation(startView: View, endView: View, callback: LoadingListener) {
        val startLocation = IntArray(2)
        val endLocation = IntArray(2)

        startView.getLocationInWindow(startLocation)
        endView.getLocationInWindow(endLocation)

        var startX = startLocation[0].toFloat()
        var startY = startLocation[1].toFloat()

        val textView = TextView(context)
        addView(textView)

        // The start point is shifted 20 dp to the right of the start view's left edge.
        startX = startX + AppUtils.dpToPx(20.0f)

        textView.x = startX
        textView.y = startY
        textView.layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT
        textView.layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
        // The text is empty, so only the bottom drawable set below is visible.
        textView.text = ""
        textView.setTextColor(Color.WHITE)
        textView.textSize = 12f
        textView.gravity = Gravity.CENTER

        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.home_diamond_s)

        val set = AnimatorSet()
        val scaleXAnimator = ObjectAnimator.ofFloat(endView, "scaleX", 1.0f, 1.2f, 1.0f).setDuration(2000)
        val scaleYAnimator = ObjectAnimator.ofFloat(endView, "scaleY", 1.0f, 1.2f, 1.0f).setDuration(2000)

        // The target sits above the end view. For example, with the end view at y=800 and 60 px
        // tall, endY = 800 - 60 + 10 = 750.
        val endY = endLocation[1].toFloat() - endView.measuredHeight + 10f
        val endX = endLocation[0].toFloat() + 0f

        // Each single-value animator runs from the view's current translation, which setting x and
        // y above established, to the end coordinate. Both moves share one duration and the
        // default interpolator, so the icon travels in a straight line.
        val translationYAnimator = ObjectAnimator.ofFloat(textView, "translationY", endY).setDuration(1000)
        val translationXAnimator = ObjectAnimator.ofFloat(textView, "translationX", endX).setDuration(1000)
        val fadeAnimator = ObjectAnimator.ofFloat(textView, "alpha", 1.0f, 0.0f).setDuration(500)

        // This 10 ms fade hides the start view almost at once, and its alpha stays at 0 after the
        // set ends.
        val moveFadeAnimator = ObjectAnimator.ofFloat(startView, "alpha", 1.0f, 0.0f).setDuration(10)

        // before() ties the 500 ms icon fade to the end of translationXAnimator, so the fade runs
        // from 1000 to 1500 ms while the 2000 ms pulses continue. The set, and with it
        // onAnimationEnd, ends at about 2000 ms.
        set.play(translationXAnimator).with(translationYAnimator).with(scaleXAnimator).with(scaleYAnimator).with(moveFadeAnimator).before(fadeAnimator)
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                callback.onStart()
                // onArrived runs 1000 ms after the start, when the move finishes.
                textView.postDelayed({ callback.onArrived() }, 1000)
            }

            override fun onAnimationEnd(animator: Animator) {
                removeView(textView)
                callback.onFinished()
            }

            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationRepeat(animator: Animator) {}
        })

        set.start()
    }
}

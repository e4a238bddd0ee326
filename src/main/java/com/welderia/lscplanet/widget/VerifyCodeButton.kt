/*
 * A TextView used as a resend button. Once startCountdown is called, it disables itself for 60
 * seconds and shows the seconds left, then re-enables itself and shows the resend_sms_code string.
 * A nested CountDownTimer keeps a reference to the button and updates its text every second. The
 * timer is cancelled and dropped when the view is detached from its window.
 */
package com.welderia.lscplanet.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.TextView

import com.welderia.lscplanet.R

class VerifyCodeButton : TextView {

    private var countdownTimer: CountdownTimer? = null

    private var isTick: Boolean = false

    private fun setTick(tick: Boolean) {
        isTick = tick
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context,
                attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun startCountdown() {
        if (countdownTimer == null) {
            // The timer is created once and reused on later calls until a detach clears it.
            countdownTimer = CountdownTimer(this, 60 * 1000, 1000)
        }
        countdownTimer!!.start()
    }

    private fun cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer!!.cancel()
            countdownTimer = null
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelCountdown()
    }

    private class CountdownTimer(private val button: VerifyCodeButton, millisInFuture: Long,
                                 countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            button.setTick(true)
            button.isEnabled = false
            // Integer division rounds down, so 59500 ms left is shown as "59s".
            button.text = "${(millisUntilFinished / 1000)}s"
        }

        override fun onFinish() {
            button.isEnabled = true
            button.setText(R.string.resend_sms_code)
            button.setTick(false)
        }
    }
}

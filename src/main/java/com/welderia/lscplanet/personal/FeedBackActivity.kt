/*
 * Collects a feedback type, text, mail and weixin fields, sends them through BasicPresenter, and
 * when the presenter's callback runs, crossfades the form into a confirmation panel. The "power"
 * extra, 50 when absent, is formatted into both the hint and the confirmation text. The submitted
 * flag set in that callback decides later whether the caller gets RESULT_OK.
 */
package com.welderia.lscplanet.personal

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Bundle
import android.view.View
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.BaseActivity
import com.welderia.lscplanet.mvp.presenter.BasicPresenter
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedBackActivity : BaseActivity() {

    private val basicPresenter by lazy {
        BasicPresenter(this)
    }

    private var submitted: Boolean = false

    // 1 = advice, 2 = suggestion, 3 = other
    private var feedbackType: Int = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        edt_content.hint = String.format(getString(R.string.feedback_suggest),
                intent.getIntExtra("power", 50))
        tv_submit_ok.text = String.format(getString(R.string.submit_ok_desc),
                intent.getIntExtra("power", 50))
        // An id outside these three leaves feedbackType unchanged.
        radio_type.setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.radio_suggest -> {
                    feedbackType = 2
                }
                R.id.radio_other -> {
                    feedbackType = 3
                }
                R.id.radio_advice -> {
                    feedbackType = 1
                }
            }
        }
        tv_submit.setOnClickListener { _ ->
            basicPresenter.submitFeedback(feedbackType,
                    edt_content.text.toString(), edt_mail.text.toString(),
                    edt_weixin.text.toString()) {
                // The trailing lambda is the success path: it marks the activity submitted and
                // then swaps the views.
                submitted = true
                // INVISIBLE keeps the button's space in the layout, and an invisible view takes no
                // taps.
                tv_submit.visibility = View.INVISIBLE
                layout_submit_ok.visibility = View.VISIBLE
                val anim = AnimatorSet()
                // Both fades run together for 1000 ms: layout_feedback goes from opaque to clear
                // while layout_submit_ok goes the other way.
                val fadeOut = ObjectAnimator.ofFloat(layout_feedback,
                        "alpha", 1f, 0f)
                val fadeIn = ObjectAnimator.ofFloat(layout_submit_ok,
                        "alpha", 0f, 1f)
                anim.play(fadeOut).with(fadeIn)
                anim.duration = 1000
                anim.start()
                // Although the listener is added after start(), onAnimationEnd still reaches it on
                // a later frame; only that event is used, to retitle the toolbar.
                anim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator?) {
                        toolbar.setText(R.string.submit_ok)
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }

                })
            }

        }
    }

    // The screen closes in either case, so the caller can tell a sent feedback from a plain exit
    // only by RESULT_OK.
    override fun onBackPressed() {
        if (submitted) {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

}

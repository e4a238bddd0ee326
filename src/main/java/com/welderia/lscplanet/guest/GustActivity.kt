/*
 * Guest entry screen. It fades in the slogan, then asks BasicPresenter for the system status.
 * Depending on the answer it either forwards to MaintainActivity or animates the slogan upward and
 * reveals the login and register buttons. Those buttons open LoginActivity or RegisterActivity,
 * and the screen is pushed onto ActivityStack on creation.
 */
package com.welderia.lscplanet.guest

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.BaseActivity
import com.welderia.lscplanet.helper.ActivityStack
import com.welderia.lscplanet.mvp.presenter.BasicPresenter
import kotlinx.android.synthetic.main.activity_guest.*
import org.jetbrains.anko.startActivity

class GustActivity : BaseActivity() {

    private val basicPresenter by lazy { BasicPresenter(this) }

    override fun getLayoutId() = R.layout.activity_guest

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.getInstance().push(this)

        // Fades the slogan from invisible to opaque over 2000 ms, running alongside the status
        // request started below.
        ObjectAnimator.ofFloat(iv_slogan, "alpha", 0.0f, 1.0f)
                .setDuration(2000)
                .start()

        loadSystemEntity()
    }

    private fun loadSystemEntity() {
        basicPresenter.loadSystemInfo {
            // Only 0 and 1 are handled; any other status value runs no branch, so neither
            // navigation nor the button reveal happens.
            when (it.system) {
                // system under maintenance
                0 -> {
                    // The reason travels under the "maintain" key, which MaintainActivity shows as
                    // its message; this screen then finishes so back does not return to it.
                    startActivity<MaintainActivity>("maintain" to it.reason)
                    finish()
                }
                1 -> {
                    val animatorSet = AnimatorSet()
                    // The three animators run together for 2000 ms: the slogan shrinks to 80% on
                    // both axes and, given a single target value, slides from its current
                    // translationY to -400 px.
                    animatorSet.play(
                            ObjectAnimator.ofFloat(iv_slogan, "scaleX", 1.0f, 0.8f).setDuration(2000)
                    ).with(
                            ObjectAnimator.ofFloat(iv_slogan, "scaleY", 1.0f, 0.8f).setDuration(2000)
                    ).with(
                            ObjectAnimator.ofFloat(iv_slogan, "translationY", -400f).setDuration(2000)
                    )
                    animatorSet.start()
                    animatorSet.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {}

                        override fun onAnimationCancel(animation: Animator?) {}

                        override fun onAnimationStart(animation: Animator?) {}

                        // The buttons are made visible only after the slogan animation ends and
                        // then fade in over another 2000 ms, so they are fully opaque about 4000
                        // ms after status 1 arrives.
                        override fun onAnimationEnd(animation: Animator?) {
                            layout_btn.visibility = View.VISIBLE
                            ObjectAnimator.ofFloat(layout_btn, "alpha", 0.0f, 1.0f)
                                    .setDuration(2000)
                                    .start()
                        }
                    })
                }
            }
        }
    }

    fun onGuestViewClick(view: View) {
        when (view.id) {
            R.id.btn_login -> startActivity<LoginActivity>()
            R.id.btn_register -> startActivity<RegisterActivity>()
        }
    }
}

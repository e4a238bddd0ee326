/*
 * Hosts the real-name verification flow in a single fragment container. The starting step comes
 * from the profile's infoStatus, read from the AppUtils cache or loaded by the presenter. After
 * that, hosted fragments call onValueChanged with step codes. Each code swaps the fragment,
 * restyles the toolbar, opens MainActivity or finishes. authState remembers the last step so back
 * presses can return from ID-card upload to the info form.
 */
package com.welderia.lscplanet.personal

import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.welderia.library.crypto.Fragments
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.ValueCallback
import com.welderia.lscplanet.base.BaseActivity
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.main.MainActivity
import com.welderia.lscplanet.presenter.PersonalPresenter
import kotlinx.android.synthetic.main.activity_auth.*
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.startActivity

/**
 * Fragments reach this activity by casting their context to ValueCallback, so that interface is
 * how every step change arrives here.
 */
class AuthActivity : BaseActivity(), ValueCallback<Int> {
    private val personalPresenter by lazy { PersonalPresenter(this) }
    /**
     * Holds the last state passed to onValueChanged. Only the value 1 changes how back presses
     * behave.
     */
    private var authState: Int = 0

    override fun getLayoutId() = R.layout.activity_auth

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationOnClickListener { handleBack() }

        AppUtils.getProfile()?.let {
            // The infoStatus mapping is: 0 shows the info form, 1 shows the upload page and 2
            // shows the approved page (state 3). Any other value shows no fragment.
            when (it.infoStatus) {
                0 -> {
                    onValueChanged(true, 0)
                }
                1 -> {
                    onValueChanged(true, 1)
                    // onValueChanged has just set authState to 1, and this resets it to 0. A back
                    // press then finishes the activity instead of popping a back stack that has no
                    // form beneath the upload page.
                    authState = 0
                }
                2 -> {
                    onValueChanged(true, 3)
                }
            }
        } ?: personalPresenter.loadUserInfo {
            when (it.infoStatus) {
                0 -> {
                    onValueChanged(true, 0)
                }
                1 -> {
                    onValueChanged(true, 1)
                    authState = 0
                }
                2 -> {
                    onValueChanged(true, 3)
                }
            }
        }
    }

    /**
     *
     * state:
     * 0 -> 实名信息填写页
     * 1 -> 上传身份证页
     * 2 -> 审核中页
     * 3 -> 实名认证通过
     * 4 -> 实名认证不通过
     * 5 -> 到首页做任务
     * 6 -> 到首页去购买矿机
     * finish() -> 关闭
     */
    override fun onValueChanged(isSuccess: Boolean, state: Int) {

        // Recorded before the dispatch, so codes that navigate away or finish are stored as well.
        authState = state

        when (state) {
            0 -> {
                // The info form gets a transparent toolbar with an empty title. It is added with a
                // back-stack entry so the upload page can pop back to it.
                toolbar.backgroundColor = ContextCompat.getColor(this, android.R.color.transparent)
                toolbar.setText(R.string.empty)
                Fragments.replaceWithBackStack(supportFragmentManager, R.id.layout_container, RealInfoFragment())
            }
            1 -> {
                Fragments.replaceWithBackStack(supportFragmentManager, R.id.layout_container, UploadIDCardFragment())
            }
            2 -> {
                toolbar.backgroundColor = ContextCompat.getColor(this, R.color.V)
                toolbar.setText(R.string.real_name)
                // The review and result pages replace the container without a back-stack entry, so
                // back from them finishes the activity.
                Fragments.replace(supportFragmentManager, R.id.layout_container, UnderReviewFragment())
            }
            3 -> {
                toolbar.backgroundColor = ContextCompat.getColor(this, R.color.V)
                toolbar.setText(R.string.real_name)
                Fragments.replace(supportFragmentManager, R.id.layout_container, AuthOkFragment())
            }
            4 -> {
                toolbar.backgroundColor = ContextCompat.getColor(this, R.color.V)
                toolbar.setText(R.string.real_name)
                Fragments.replace(supportFragmentManager, R.id.layout_container, AuthFailFragment())
            }
            5 -> {
                // Codes 5 and 6 open MainActivity with main_options 0 or 1. This activity is not
                // finished here.
                startActivity<MainActivity>("main_options" to 0)
            }
            6 -> {
                startActivity<MainActivity>("main_options" to 1)
            }
            else -> {
                // Any other code closes the activity, including -1 from AuthFailFragment's ignore
                // button.
                finish()
            }
        }
    }

    private fun handleBack() {
        // Back pops to the previous fragment only on the upload page with a back stack present; it
        // then marks state 0. Every other case finishes the activity.
        if (authState == 1) {
            if (Fragments.getBackStackCount(supportFragmentManager) > 0) {
                Fragments.popBackStack(supportFragmentManager)
                authState = 0
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * Routes the hardware back button through the same logic as the toolbar arrow.
     */
    override fun onBackPressed() {
        handleBack()
    }
}

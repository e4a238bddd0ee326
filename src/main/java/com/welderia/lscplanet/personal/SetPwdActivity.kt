/*
 * Hosts the password screens in one container and switches between them by a step number. The
 * first step comes from the "step" intent extra. The activity is itself the ValueCallback that
 * child fragments such as PwdMainFragment get in onAttach, so their onValueChanged calls swap the
 * fragment and the toolbar title. Back returns steps 1 and 2 to the main screen, while steps 0 and
 * 3 close the activity.
 */
package com.welderia.lscplanet.personal

import android.os.Bundle
import com.welderia.library.crypto.Fragments
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.ValueCallback
import com.welderia.lscplanet.base.BaseActivity
import com.welderia.lscplanet.widget.LSToolbar

class SetPwdActivity : BaseActivity(), ValueCallback<Int> {

    /** =0, 主页面; =1, 修改登陆密码; =2, 修改交易密码;=3, 首次设置交易密码 */
    private var step: Int = 0

    override fun getLayoutId(): Int = R.layout.activity_set_pwd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.findViewById<LSToolbar>(R.id.toolbar).setNavigationOnClickListener {
            this.goBack()
        }

        // A missing extra gives 0, the main screen; for example, 3 opens the payment form titled
        // as first-time setup.
        this.step = this.intent.getIntExtra("step", 0)

        this.onValueChanged(true, this.step)
    }

    /**
     * success is never read; only step picks the screen. Steps 2 and 3 show the same payment form
     * and differ only in title, and any value outside 0..3 finishes the activity.
     */
    override fun onValueChanged(success: Boolean, step: Int) {
        this.step = step
        when(step) {
            0 -> {
                Fragments.replace(this.supportFragmentManager, R.id.layout_container, PwdMainFragment())
                this.findViewById<LSToolbar>(R.id.toolbar).setText(R.string.setting_pwd)
            }
            1 -> {
                Fragments.replace(this.supportFragmentManager, R.id.layout_container, UpdatePwdFragment.newInstance(true))
                this.findViewById<LSToolbar>(R.id.toolbar).setText(R.string.modify_login_pwd)
            }
            2 -> {
                Fragments.replace(this.supportFragmentManager, R.id.layout_container, UpdatePwdFragment.newInstance(false))
                this.findViewById<LSToolbar>(R.id.toolbar).setText(R.string.modify_pay_pwd)
            }
            3 -> {
                Fragments.replace(this.supportFragmentManager, R.id.layout_container, UpdatePwdFragment.newInstance(false))
                this.findViewById<LSToolbar>(R.id.toolbar).setText(R.string.set_pay_pwd)
            }
            else -> {
                this.finish()
            }
        }
    }

    /**
     * Step 3 finishes instead of returning to the main screen. Steps 1 and 2 reset to step 0 by
     * doing what onValueChanged does for 0.
     */
    private fun goBack() {
        if (this.step > 0 ) {
            if (this.step == 3) {
                this.finish()
            } else {
                this.step = 0
                Fragments.replace(this.supportFragmentManager, R.id.layout_container, PwdMainFragment())
                this.findViewById<LSToolbar>(R.id.toolbar).setText(R.string.setting_pwd)
            }
        } else {
            this.finish()
        }
    }

    /**
     * Overrides default back handling, so the system back key follows the same step rules as the
     * toolbar arrow.
     */
    override fun onBackPressed() {
        this.goBack()
    }
}

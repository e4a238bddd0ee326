/*
 * Resets a forgotten password. A button tap either requests an SMS code through BasicPresenter, or
 * collects the phone, both password fields and the code and hands them to
 * PasswordPresenter.resetPassword. The screen is pushed onto ActivityStack on creation and removed
 * from it in the StatusView callback onPasswordSet.
 */
package com.welderia.lscplanet.guest

import android.os.Bundle
import android.view.View
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.BaseActivity
import com.welderia.lscplanet.helper.ActivityStack
import com.welderia.lscplanet.helper.VerifyHelper
import com.welderia.lscplanet.mvp.presenter.BasicPresenter
import com.welderia.lscplanet.presenter.PasswordPresenter
import com.welderia.lscplanet.mvp.view.StatusView
import kotlinx.android.synthetic.main.activity_find_pwd.*

class FindPwdActivity : BaseActivity(), StatusView {

    private val passwordPresenter by lazy { PasswordPresenter(this) }

    private val basicPresenter by lazy { BasicPresenter(this) }

    override fun getLayoutId() = R.layout.activity_find_pwd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.getInstance().push(this)

        toolbar.setNavigationOnClickListener { finish() }
    }

    override fun onPasswordSet() {
        ActivityStack.getInstance().removeActivity(this)
    }

    fun onFindPwdOnClick(view: View) {
        when (view.id) {
            // The phone number is read inside the VerifyHelper block, so it reflects the field
            // when the block runs; the button countdown starts only in sendSmsCode's callback.
            R.id.btn_code -> VerifyHelper.startVerify(this) {
                val phone = edt_phone.text.toString()
                basicPresenter.sendSmsCode(phone) { btn_code.startCountdown() }
            }
            // Both password entries and the code go to the presenter as typed; this screen does no
            // emptiness or match check.
            R.id.btn_login -> {
                val phone = edt_phone.text.toString()
                val pwdOne = edt_pwd_one.text.toString()
                val pwdTwo = edt_pwd_two.text.toString()
                val code = edt_code.text.toString()
                passwordPresenter.resetPassword(phone, pwdOne, pwdTwo, code)
            }
        }
    }
}

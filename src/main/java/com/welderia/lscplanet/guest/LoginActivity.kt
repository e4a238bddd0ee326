/*
 * Signs a guest in with phone and password. After both fields pass an emptiness check, the request
 * runs inside a VerifyHelper block and GuestPresenter.login is called with the device serial. The
 * presenter answers through the OrderView methods: showToken connects Rong IM, stores the token,
 * finishes the stacked activities and opens MainActivity, while showMessage shows the text in a
 * PromptDialog.
 */
package com.welderia.lscplanet.guest

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.welderia.library.crypto.Toasts
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.BaseActivity
import com.welderia.lscplanet.entity.TokenEntity
import com.welderia.lscplanet.helper.ActivityStack
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.helper.VerifyHelper
import com.welderia.lscplanet.image.ImageLoader
import com.welderia.lscplanet.main.MainActivity
import com.welderia.lscplanet.mvp.presenter.GuestPresenter
import com.welderia.lscplanet.mvp.view.OrderView
import com.welderia.lscplanet.rongyun.RongImManager
import com.welderia.lscplanet.widget.dialog.PromptDialog
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity(), View.OnClickListener, OrderView {

    private val guestPresenter: GuestPresenter by lazy { GuestPresenter(this) }

    override fun getLayoutId() = R.layout.activity_login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.getInstance().push(this)

        toolbar.setNavigationOnClickListener { finish() }
        val content = getString(R.string.click_to_register)
        // Colors the last two characters of the prompt; for a 10-character string that is the span
        // from 8 to 10.
        tv_register.text = AppUtils.colorSpan(content, content.length - 2, content.length, R.color.W)
        tv_register.setOnClickListener(this)
        btn_login.setOnClickListener(this)
        tv_find_pwd.setOnClickListener(this)

        // A previously stored avatar is loaded only when it is non-empty.
        val avatar = AppUtils.avatar
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.loadAvatar(avatar, iv_avatar)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_login -> {
                // Phone is checked before password, so with both empty only the phone prompt
                // appears, and a failed check sends nothing.
                if (TextUtils.isEmpty(edt_phone.text.toString())) {
                    Toasts.showShortRes(this, R.string.input_phone_number)
                    return
                }
                if (TextUtils.isEmpty(edt_pwd.text.toString())) {
                    Toasts.showShortRes(this, R.string.input_pwd)
                    return
                }

                VerifyHelper.startVerify(this) {
                    val phone = edt_phone.text.toString()
                    val password = edt_pwd.text.toString()
                    // Build.SERIAL is sent as the device identifier alongside the credentials.
                    val deviceSerial = Build.SERIAL
                    guestPresenter.login(phone, password, deviceSerial)
                }
            }
            R.id.tv_register -> {
                startActivity<RegisterActivity>()
                // Finishing here means that leaving the registration screen does not return to
                // login.
                finish()
            }
            R.id.tv_find_pwd -> startActivity<FindPwdActivity>()
        }
    }

    override fun showToken(token: TokenEntity) {
        RongImManager.connect(token.cloudToken)
        AppUtils.saveToken(token)
        // ActivityStack.finishAll runs before MainActivity starts, so the guest screens it holds,
        // this one included, are cleared first.
        ActivityStack.getInstance().finishAll()
        startActivity<MainActivity>()
    }

    override fun showMessage(msg: String) {
        val dialog = PromptDialog.newInstance(msg)
        dialog.showDialog(supportFragmentManager)
    }
}

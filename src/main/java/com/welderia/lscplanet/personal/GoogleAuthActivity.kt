/*
 * Binds a Google Authenticator account: on creation VerifyPresenter is asked for a secret, which
 * is shown with its QR code. The user can copy the secret or open GoogleCodeDialog to type a code.
 * That code comes back through onValueChanged, where the presenter verifies it and, on success,
 * the screen closes with RESULT_OK.
 */
package com.welderia.lscplanet.personal

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.ValueCallback
import com.welderia.lscplanet.base.BaseActivity
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.image.ImageLoader
import com.welderia.lscplanet.presenter.VerifyPresenter
import com.welderia.lscplanet.widget.dialog.GoogleCodeDialog
import com.welderia.library.crypto.Toasts
import kotlinx.android.synthetic.main.activity_google_auth.*

class GoogleAuthActivity : BaseActivity(), ValueCallback<String> {

    private val verifyPresenter by lazy {
        VerifyPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_google_auth
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setText(getString(R.string.bind) + getString(R.string.google_authenticator))
        toolbar.setNavigationOnClickListener {
            finish()
        }
        // on failure show the message and leave, on success show the secret and its QR code
        verifyPresenter.bindGoogleAuth({
            Toasts.showShort(this, it)
            finish()
        }, {
            tv_secret.text = it.googleKey
            ImageLoader.loadImage(it.googleQr, iv_qr)
        })
    }

    // Handles clicks by view id; any id other than these two does nothing.
    fun onGoogleAuthClicked(view: View) {
        when (view.id) {
            R.id.iv_copy -> {
                AppUtils.instance.copyToClipboard(tv_secret.text)
            }
            R.id.btn_add -> {
                GoogleCodeDialog.newInstance().showDialog(supportFragmentManager)
            }
        }
    }

    // The success flag is ignored, so every value delivered here is sent for verification. Only
    // the presenter's success callback sets the result and finishes.
    override fun onValueChanged(success: Boolean, data: String) {
        verifyPresenter.verifyCode(data) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}

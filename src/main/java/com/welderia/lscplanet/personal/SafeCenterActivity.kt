/*
 * Shows and drives binding of an email address and a Google authenticator. onCreate reads the
 * cached profile into userInfo and sets each status label and row enabled state from emailStatus
 * and googleStatus. Email binding goes through BindEmailDialog, with the SelectionListener
 * callbacks onSelect sending a code and onSelectWithLabel verifying it. Google binding starts
 * GoogleAuthActivity and completes in onActivityResult. Both success paths set the label to bound,
 * disable the row and save the changed userInfo through AppUtils.saveProfile.
 */
package com.welderia.lscplanet.personal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.SelectionListener
import com.welderia.lscplanet.base.BaseActivity
import com.welderia.lscplanet.entity.ProfileEntity
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.presenter.VerifyPresenter
import com.welderia.lscplanet.widget.LSToolbar
import com.welderia.lscplanet.widget.dialog.BindEmailDialog
import org.jetbrains.anko.startActivityForResult

class SafeCenterActivity : BaseActivity(), SelectionListener {

    /**
     * onActivityResult checks this code to pick out the Google authenticator result.
     */
    private val REQUEST_CODE_FOR_GOOGLE_VERIFY = 123

    private val verifyPresenter by lazy {
        VerifyPresenter(this)
    }

    /**
     * Read once when the activity is constructed, and status changes are made on this object
     * before saving. When it is null, no labels are set at start and nothing is saved later.
     */
    private val userInfo: ProfileEntity? = AppUtils.getProfile()

    /**
     * One dialog instance is kept, so the presenter callbacks reset or dismiss the same dialog
     * that was shown.
     */
    private val emailDialog by lazy {
        BindEmailDialog.newInstance()
    }

    override fun getLayoutId(): Int = R.layout.activity_safe_center

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<LSToolbar>(R.id.toolbar).run {
            setNavigationOnClickListener {
                finish()
            }
        }

        // 0: 未绑定, 1: 审核中, 2: 已绑定
        this.userInfo?.let {
            // Statuses 1 and 2 also disable the row, and status 0 leaves it enabled. Any other
            // value leaves the label and row as laid out.
            when (it.emailStatus) {
                0 -> {
                    findViewById<TextView>(R.id.tv_email_bind_status).run {
                        text = getString(R.string.unbind)
                    }
                }
                1 -> {
                    findViewById<TextView>(R.id.tv_email_bind_status).run {
                        text = getString(R.string.under_review)
                    }

                    findViewById<FrameLayout>(R.id.layout_email_bind).run {
                        isEnabled = false
                    }
                }
                2 -> {
                    findViewById<TextView>(R.id.tv_email_bind_status).run {
                        text = getString(R.string.bound)
                    }

                    findViewById<FrameLayout>(R.id.layout_email_bind).run {
                        isEnabled = false
                    }
                }
            }

            // Same mapping as the email status, applied to the Google label and row.
            when (it.googleStatus) {
                0 -> {
                    findViewById<TextView>(R.id.tv_google_bind_status).run {
                        text = getString(R.string.unbind)
                    }
                }
                1 -> {
                    findViewById<TextView>(R.id.tv_google_bind_status).run {
                        text = getString(R.string.under_review)
                    }

                    findViewById<FrameLayout>(R.id.layout_google_bind).run {
                        isEnabled = false
                    }
                }
                2 -> {
                    findViewById<TextView>(R.id.tv_google_bind_status).run {
                        text = getString(R.string.bound)
                    }

                    findViewById<FrameLayout>(R.id.layout_google_bind).run {
                        isEnabled = false
                    }
                }
            }
        }
    }

    /**
     * Dispatches on the id of the tapped row; any other id does nothing.
     */
    fun onAuthClicked(view: View) {
        when(view.id) {
            R.id.layout_email_bind -> {
                // 绑定邮箱
                emailDialog.showDialog(supportFragmentManager)
            }
            R.id.layout_google_bind -> {
                // 绑定Google验证器
                startActivityForResult<GoogleAuthActivity>(REQUEST_CODE_FOR_GOOGLE_VERIFY)
            }
        }
    }

    /**
     * Asks the presenter to send a code to the entered address; the lambda given to sendEmailCode
     * resets the dialog's code button.
     */
    override fun onSelect(email: String) {
        verifyPresenter.sendEmailCode(email, {
            emailDialog.resetCodeButton()
        })
    }

    override fun onSelectWithLabel(email: String, code: String) {
        // On success the dialog closes, the label shows bound, the row is disabled as for a bound
        // status, and the profile is saved with status 2 and the new email.
        verifyPresenter.verifyEmail(email, code, {
            emailDialog.dismissDialog()
            findViewById<TextView>(R.id.tv_email_bind_status).run {
                text = getString(R.string.bound)
            }

            findViewById<FrameLayout>(R.id.layout_email_bind).run {
                isEnabled = false
            }

            userInfo?.let {
                it.emailStatus = 2
                it.email = email
                AppUtils.saveProfile(it)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result for the Google request marks the binding, so a cancel leaves the
        // status, label and row unchanged.
        if (requestCode == REQUEST_CODE_FOR_GOOGLE_VERIFY && resultCode == Activity.RESULT_OK) {
            // Inside run the profile is the receiver, so googleStatus and saveProfile(this) refer
            // to userInfo, while findViewById and getString still resolve on the activity.
            userInfo?.run {
                googleStatus = 2
                findViewById<TextView>(R.id.tv_google_bind_status).run {
                    text = getString(R.string.bound)
                }

                findViewById<FrameLayout>(R.id.layout_google_bind).run {
                    isEnabled = false
                }

                AppUtils.saveProfile(this)
            }
        }
    }

}

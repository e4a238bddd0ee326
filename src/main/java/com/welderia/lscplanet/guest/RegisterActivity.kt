/*
 * Runs the sign-up screen: it gathers the phone number, SMS code, password, invite code and an
 * optional avatar, then passes them to GuestPresenter, which answers through the OrderView
 * callbacks showToken and showMessage. Choosing an avatar takes several steps: the photo dialog
 * records the chosen source and requests permissions, onGranted starts the camera or gallery, and
 * onActivityResult compresses the returned image and uploads it. The uploaded URL is stored in
 * avatarUrl, and register later sends it. Because onGranted reads photoSource, the dialog callback
 * must set photoSource before the permission request starts.
 */
package com.welderia.lscplanet.guest

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.welderia.library.crypto.Toasts
import com.welderia.library.permission.PermissionCallback
import com.welderia.library.permission.PermissionUtils
import com.welderia.library.compress.CompressConfig
import com.welderia.library.compress.ImageCompressor
import com.welderia.library.compress.CompressListener
import com.welderia.library.compress.FileUtils
import com.welderia.library.compress.ImageUtils
import com.welderia.library.compress.IntentLauncher
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.BaseActivity
import com.welderia.lscplanet.entity.TokenEntity
import com.welderia.lscplanet.helper.ActivityStack
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.helper.PasswordTransformation
import com.welderia.lscplanet.helper.VerifyHelper
import com.welderia.lscplanet.image.ImageLoader
import com.welderia.lscplanet.main.MainActivity
import com.welderia.lscplanet.mvp.presenter.BasicPresenter
import com.welderia.lscplanet.mvp.presenter.GuestPresenter
import com.welderia.lscplanet.mvp.view.OrderView
import com.welderia.lscplanet.rongyun.RongImManager
import com.welderia.lscplanet.widget.dialog.PhotoDialog
import com.welderia.lscplanet.widget.dialog.PromptDialog
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity(), PermissionCallback, OrderView {
    private val guestPresenter by lazy { GuestPresenter(this) }
    private val basicPresenter by lazy { BasicPresenter(this) }
    private val photoDialog by lazy { PhotoDialog.newInstance() }
    private val compressHelper by lazy {
        // Builds the compressor lazily with a max pixel setting of 400, and onDestroy releases it.
        ImageCompressor(this, CompressConfig.Builder().setMaxPixel(400).build())
    }

    // Makes sure the password rule prompt appears only once for each instance of this activity.
    private var passwordRuleShown = false
    // Stays empty until an upload succeeds, so registering without picking an avatar sends an
    // empty string.
    private var avatarUrl = ""
    // Set in onGranted for the camera case and read back when result code 22 arrives.
    private var imagePath = ""
    // -1 means no source has been picked yet, and onGranted ignores any value other than 0 or 1.
    private var photoSource = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pushing this activity onto the stack lets showToken's finishAll close this screen as
        // well.
        ActivityStack.factory.getInstance().push(this)

        toolbar.setNavigationOnClickListener { finish() }

        tv_login.run {
            val text = getString(R.string.click_to_login)
            // Colours only the last two characters; for example, a 10-character string gets the
            // span from 8 to 10.
            setText(AppUtils.colorSpan(text, text.length - 2, text.length, R.color.W))
        }

        edt_invite.transformationMethod = PasswordTransformation(true)

        photoDialog.setCallback { type ->
            this.photoSource = type
            when (type) {
                // The camera needs both CAMERA and storage permission, while the gallery needs
                // only storage. The outcome comes back through onGranted or onDenied.
                0 -> PermissionUtils.requestPermissions(this,
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), this)
                1 -> PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, this)
            }
        }

        edt_pwd.setFocusChangeCallback { _, hasFocus ->
            if (hasFocus && !passwordRuleShown) {
                PromptDialog.factory.newInstance(getString(R.string.password_rule)).showDialog(supportFragmentManager)
                passwordRuleShown = true
            }
        }
    }

    fun onRegisterClick(view: View) {
        when (view.id) {
            R.id.btn_code -> {
                // Only checks that the field is not empty; the number's format is not checked
                // here.
                if (TextUtils.isEmpty(edt_phone.text)) {
                    Toasts.showShortRes(this, R.string.input_phone_number)
                    return
                }
                // The SMS request goes out only after VerifyHelper calls back, and the countdown
                // starts only inside the presenter's callback.
                VerifyHelper.startVerify(this) {
                    basicPresenter.sendSmsCode(edt_phone.text.toString()) {
                        btn_code.startCountdown()
                    }
                }
            }

            R.id.tv_login -> {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }

            R.id.iv_avatar -> {
                photoDialog.showDialog(supportFragmentManager)
            }

            R.id.btn_register -> {
                // Sends the raw field contents along with Build.SERIAL without checking them
                // first; any rejection reaches the user through showMessage.
                guestPresenter.register(edt_pwd.text.toString(), avatarUrl, edt_phone.text.toString(),
                    edt_code.text.toString(), edt_invite.text.toString(), Build.SERIAL)
            }
        }
    }

    override fun showToken(token: TokenEntity) {
        RongImManager.connect(token.cloudToken)
        AppUtils.saveToken(token)
        // Closes every stacked activity, this one included, before MainActivity starts, so back
        // navigation cannot return to the guest screens.
        ActivityStack.factory.getInstance().finishAll()
        startActivity(Intent(this, MainActivity::class.java))
    }

    override fun showMessage(msg: String) {
        PromptDialog.factory.newInstance(msg).showDialog(supportFragmentManager)
    }

    override fun onGranted(permissions: Array<String>) {
        when (photoSource) {
            0 -> {
                imagePath = FileUtils.createImageFilePath(this)
                IntentLauncher.launchCameraWithPath(this, imagePath)
            }

            1 -> IntentLauncher.launchGallery(this)
        }
    }

    override fun onDenied(permissions: Array<String>) {
        // Shows the same prompt for both photo sources whenever a permission is refused.
        PromptDialog.factory.newInstance(getString(R.string.permission_denied)).showDialog(supportFragmentManager)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to PermissionUtils, which then calls onGranted or onDenied on this
        // activity.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored, leaving avatarUrl as it was.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // picked from the gallery
                24 -> {
                    // Turns the returned content Uri into a file path that the compressor can
                    // read.
                    val path = ImageUtils.getPath(this, data?.data)
                    compressHelper.compress(path, CompressListener().apply {
                        onSuccess {
                            // it is the compressed file's path; the view shows that local file,
                            // while the server URL is kept for registration.
                            basicPresenter.uploadImage(it!!) { url ->
                                this@RegisterActivity.avatarUrl = url
                                ImageLoader.loadAvatar(it, iv_avatar)
                            }
                        }
                    })
                }

                // taken with the camera into imagePath
                22 -> {
                    // Compresses the file the camera wrote to the path created in onGranted.
                    compressHelper.compress(imagePath, CompressListener().apply {
                        onSuccess {
                            basicPresenter.uploadImage(it!!) { url ->
                                this@RegisterActivity.avatarUrl = url
                                ImageLoader.loadAvatar(it, iv_avatar)
                            }
                        }
                    })
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_register

    override fun getRationaleMessage() = ""

    override fun onDestroy() {
        // Releases the compressor before super.onDestroy tears down the activity.
        compressHelper.release()
        super.onDestroy()
    }
}

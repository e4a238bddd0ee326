/*
 * Shows account settings and lets the user change the avatar, open other settings screens or log
 * out. Changing the avatar runs in a fixed order. The photo dialog records the chosen source, and
 * storage and camera permissions are then requested with this activity as the callback. onGranted
 * launches the camera or the gallery, and onActivityResult compresses the returned image. The
 * image is uploaded through basicPresenter, and that result goes to profilePresenter.uploadAvatar.
 * The shared profileUpdated flag is set only at the end of that chain, and it decides whether
 * leaving the screen reports RESULT_OK.
 */
package com.welderia.lscplanet.personal

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.welderia.library.crypto.Preferences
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
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.image.ImageLoader
import com.welderia.lscplanet.main.MainActivity
import com.welderia.lscplanet.mvp.presenter.BasicPresenter
import com.welderia.lscplanet.mvp.presenter.ProfilePresenter
import com.welderia.lscplanet.rongyun.RongImManager
import com.welderia.lscplanet.widget.dialog.AlertDialog
import com.welderia.lscplanet.widget.dialog.PhotoDialog
import kotlinx.android.synthetic.main.activity_settings.*
import org.jetbrains.anko.startActivity

class SettingsActivity : BaseActivity(), PermissionCallback {

    /**
     * Set in onGranted just before the camera launches and read back when request code 22 returns,
     * so it must hold its value between those two calls.
     */
    private var tempPhotoPath: String? = null
    /**
     * Becomes true only after an avatar URL comes back, and onBackPressed turns it into RESULT_OK
     * for the caller.
     */
    private var profileUpdated = false

    /**
     * Built on first use with setMaxPixel(400) in its config, and released in onDestroy.
     */
    private val compressHelper: ImageCompressor by lazy {
        ImageCompressor(
                this,
                CompressConfig.Builder()
                        .setMaxPixel(400)
                        .build()
        )
    }

    /**
     * Holds the source picked in the photo dialog: 0 leads to the camera and 1 to the gallery in
     * onGranted, while the initial -1 matches neither, so nothing launches.
     */
    private var photoSource = -1
    private val profilePresenter: ProfilePresenter by lazy { ProfilePresenter(this) }
    private val basicPresenter: BasicPresenter by lazy { BasicPresenter(this) }

    private val photoDialog: PhotoDialog by lazy { PhotoDialog.newInstance() }

    override fun getLayoutId() = R.layout.activity_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Routes the toolbar's back arrow through onBackPressed so that it also reports an avatar
        // change.
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        val profile = AppUtils.getProfile()
        // Without a stored profile, the account and avatar views keep whatever the layout gives
        // them.
        if (profile != null) {
            tv_account.text = AppUtils.maskMiddle(profile.tel)

            ImageLoader.loadUrl(AppUtils.avatar, iv_avatar)
        }

        tv_version.text = AppUtils.getVersionName()

        // Permissions are requested only after a source is picked, because onGranted needs
        // photoSource to decide what to launch.
        photoDialog.setCallback { type ->
            photoSource = type
            PermissionUtils.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), this)
        }
    }

    fun onSettingClicked(view: View) {
        when (view.id) {
            R.id.tv_account_auth -> startActivity<AuthActivity>()
            R.id.ivAvatar -> {
                photoDialog.showDialog(supportFragmentManager)
            }
            R.id.tv_safe_auth -> {
                startActivity<SafeCenterActivity>()
            }
            R.id.tv_clear_cache -> AppUtils.showToast(R.string.come_soon)
            R.id.tv_logout -> {

                val dialog = AlertDialog
                        .newInstance(getString(R.string.log_out))
                // Only a positive answer clears the stored preferences, ends the Rong IM session
                // and opens MainActivity with main_options set to -1.
                dialog.setCallback {
                    if (it) {
                        Preferences.clear(this)
                        RongImManager.logout()
                        startActivity<MainActivity>("main_options" to -1)
                    }
                }
                dialog.showDialog(supportFragmentManager)
            }
            R.id.tv_pwd -> startActivity<SetPwdActivity>()
            R.id.tv_about -> startActivity<AboutActivity>()
            R.id.tv_collections -> AppUtils.showToast(R.string.come_soon)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the system result on to PermissionUtils, which was given this activity as its
        // callback when the request was made.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onDenied(permissions: Array<String>) {
    }

    override fun getRationaleMessage(): String {
        return ""
    }

    override fun onGranted(permissions: Array<String>) {
        when (photoSource) {

            0 -> {
                tempPhotoPath = FileUtils.createImageFilePath(this)
                IntentLauncher.launchCameraWithPath(this, tempPhotoPath)
            }
            1 -> {
                IntentLauncher.launchGallery(this)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // Cancelled picks are ignored, which leaves the current avatar and profileUpdated
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
            // take image
                22 -> {

                    // The compressed file goes to uploadImage, its result goes to uploadAvatar,
                    // and the returned URL is saved, displayed and marks the profile as updated.
                    val compressListener = CompressListener()
                    compressListener.singleCallback = { file ->
                        basicPresenter.uploadImage(file!!) { image ->
                            profilePresenter.uploadAvatar(image) { url ->
                                profileUpdated = true
                                AppUtils.saveAvatar(url)
                                ImageLoader.loadAvatar(url, iv_avatar)
                            }
                        }
                    }
                    compressHelper.compress(tempPhotoPath, compressListener)
                }

            // choose image
                24 -> {
                    // Turns the gallery's returned URI into a file path, and the safe call passes
                    // null on when the result carries no intent.
                    val imagePath = ImageUtils.getPath(this, data?.data)
                    val compressListener = CompressListener()

                    compressListener.singleCallback = { file ->
                        basicPresenter.uploadImage(file!!) { image ->
                            profilePresenter.uploadAvatar(image) { url ->
                                profileUpdated = true
                                AppUtils.saveAvatar(url)
                                ImageLoader.loadAvatar(url, iv_avatar)
                            }
                        }
                    }
                    compressHelper.compress(imagePath, compressListener)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reading the lazy property here creates the compressor if no image was ever compressed,
        // and then releases it.
        compressHelper.release()
    }

    override fun onBackPressed() {
        // finish() is called without super.onBackPressed(), so the result set just before is the
        // one the caller receives.
        if (profileUpdated) {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }
}

/*
 * Collects three ID-card pictures (front, back and one held in hand), uploads each one and submits
 * the three resulting URLs for verification. Tapping a picture records its slot and opens a photo
 * dialog. The chosen source is stored and camera and storage permissions are requested, and
 * onGranted then launches the camera or the gallery. onActivityResult compresses the returned
 * image, uploads it through basicPresenter and stores the returned URL at the captured slot.
 * Submit requires all three slots, then calls verifyPresenter, saves the profile, broadcasts a
 * refresh and notifies callback.
 */
package com.welderia.lscplanet.personal

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.support.v4.content.LocalBroadcastManager
import com.welderia.library.compress.CompressListener
import com.welderia.library.compress.FileUtils
import com.welderia.library.compress.ImageCompressor
import com.welderia.library.compress.ImageUtils
import com.welderia.library.compress.IntentLauncher
import com.welderia.library.crypto.Casts
import com.welderia.library.crypto.Toasts
import com.welderia.library.permission.PermissionCallback
import com.welderia.library.permission.PermissionUtils
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.ValueCallback
import com.welderia.lscplanet.base.BaseFragment
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.image.ImageLoader
import com.welderia.lscplanet.mvp.presenter.BasicPresenter
import com.welderia.lscplanet.presenter.VerifyPresenter
import com.welderia.lscplanet.widget.dialog.PhotoDialog
import kotlinx.android.synthetic.main.fragment_uplod_idcard.*

class UploadIDCardFragment : BaseFragment(), View.OnClickListener, PermissionCallback {

    // A new path is set in onGranted before each camera launch, and request code 22 reads it when
    // the photo comes back.
    private var cameraImagePath: String? = null

    // Set from the attached context in onAttach and may be null, so it is only called with the
    // safe-call operator.
    private var callback: ValueCallback<Int?>? = null

    // Uploaded URLs by slot: 0 front, 1 back, 2 hand-held; each entry stays null until an upload
    // for that slot succeeds.
    private val imageUrls: Array<String?> = arrayOfNulls(3)

    // Lazy, so every tap reuses one dialog instance and the callback set in onActivityCreated
    // stays on it.
    private val photoDialog: PhotoDialog by lazy {
        PhotoDialog.newInstance(true)
    }

    // Slot chosen by the last tap. It is read when the picture comes back, so an upload still
    // running when another slot is tapped keeps its own slot.
    private var imageIndex = -1
    // 0: take a photo with the camera, 1: pick from the gallery
    private var photoSource = -1

    private val basicPresenter: BasicPresenter by lazy {
        BasicPresenter(this)
    }

    private val verifyPresenter: VerifyPresenter by lazy {
        VerifyPresenter(this)
    }

    private val compressHelper: ImageCompressor by lazy {
        ImageCompressor(context)
    }

    // Reached only after the permission request succeeds; a photoSource other than 0 or 1, such as
    // the initial -1, launches nothing.
    override fun onGranted(permissions: Array<String>) {
        when (photoSource) {
            1 -> IntentLauncher.launchGallery(this@UploadIDCardFragment)
            0 -> {
                // The path is stored so that the result handler for code 22 knows which file to
                // compress.
                cameraImagePath = FileUtils.createImageFilePath(context)
                IntentLauncher.launchCameraWithPath(this@UploadIDCardFragment, cameraImagePath)
            }
        }
    }

    // Nothing is launched and no message is shown; imageIndex and photoSource keep their values
    // until the next tap.
    override fun onDenied(permissions: Array<String>) {}

    override fun getRationaleMessage(): String? {
        return null
    }

    override fun onClick(view: View?) {
        // Any view other than the three pictures maps to -1, yet the dialog below still opens.
        imageIndex = when (view?.id) {
            R.id.iv_front -> {
                0
            }
            R.id.iv_back -> {
                1
            }
            R.id.iv_hold -> {
                2
            }
            else -> -1
        }
        photoDialog.showDialog(childFragmentManager)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = Casts.safeCast(context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        iv_front.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        iv_hold.setOnClickListener(this)

        // photoSource must be stored before the request, because onGranted reads it to choose the
        // intent; both permissions are requested for either source.
        photoDialog.setCallback { action ->
            photoSource = action
            PermissionUtils.requestFragmentPermissions(this@UploadIDCardFragment, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    this@UploadIDCardFragment)
        }

        btn_submit.setOnClickListener {
            // Checks run front, back, then hand-held, and the first empty slot shows its message
            // and stops, so each tap gives at most one toast.
            if (TextUtils.isEmpty(imageUrls[0])) {
                Toasts.showShortRes(context!!, R.string.id_card_front_not_empty)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(imageUrls[1])) {
                Toasts.showShortRes(context!!, R.string.id_card_back_not_empty)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(imageUrls[2])) {
                Toasts.showShortRes(context!!, R.string.hold_id_card_not_empty)
                return@setOnClickListener
            }
            // The !! cannot fail here because TextUtils.isEmpty returned false above, and it
            // returns true for null.
            verifyPresenter.verifyIdCard(imageUrls[0]!!, imageUrls[1]!!, imageUrls[2]!!) {
                // The locally saved profile is updated and saved before the broadcast goes out.
                val profile = AppUtils.getProfile()
                if (profile != null) {
                    profile.infoStatus = 2
                    AppUtils.saveProfile(profile)
                }
                LocalBroadcastManager.getInstance(context()).sendBroadcast(Intent("action_refresh_profile"))
                // The host is told with true and -1 after the broadcast has been sent.
                callback?.onValueChanged(true, -1)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Names the layout that supplies iv_front, iv_back, iv_hold, tv_face_desc and btn_submit.
    override fun getLayoutId(): Int {
        return R.layout.fragment_uplod_idcard
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result goes to PermissionUtils, which this fragment was passed as the callback when
        // the request was made.
        PermissionUtils.onRequestPermissionsResult(this@UploadIDCardFragment, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results fall through, so imageUrls and the pictures keep their
        // current state.
        if (resultCode == Activity.RESULT_OK) {
            val slot = imageIndex
            when (requestCode) {
                // image returned as a content URI
                24 -> {
                    // The gallery URI is turned into a file path before compression; the upload
                    // runs only from onSuccess.
                    compressHelper.compress(ImageUtils.getPath(context, data?.data),
                            CompressListener().apply {
                                onSuccess { path ->
                                    basicPresenter.uploadImage(path!!) {
                                        // A new upload for a slot overwrites that slot's earlier
                                        // URL, so submit sends the most recent one.
                                        imageUrls[slot] = it
                                        // Slots 0 to 2 map to their own view, and any other value
                                        // falls back to iv_front.
                                        val imageView = when (slot) {
                                            0 -> iv_front
                                            1 -> iv_back
                                            2 -> iv_hold
                                            else -> iv_front
                                        }
                                        ImageLoader.loadImage(it, imageView)
                                        // Only the hand-held picture hides its hint; INVISIBLE
                                        // keeps the hint's layout space, so the other views do not
                                        // shift.
                                        if (slot == 2) {
                                            tv_face_desc.visibility = View.INVISIBLE
                                        }
                                    }
                                }
                            })
                }
                // photo taken with the camera into cameraImagePath
                22 -> {
                    // Same chain as code 24, but the source is the camera file written to
                    // cameraImagePath instead of a gallery URI.
                    compressHelper.compress(cameraImagePath,
                            CompressListener().apply {
                                onSuccess { path ->
                                    basicPresenter.uploadImage(path!!) {
                                        imageUrls[slot] = it
                                        val imageView = when (slot) {
                                            0 -> iv_front
                                            1 -> iv_back
                                            2 -> iv_hold
                                            else -> iv_front
                                        }
                                        ImageLoader.loadImage(it, imageView)
                                        if (slot == 2) {
                                            tv_face_desc.visibility = View.INVISIBLE
                                        }
                                    }
                                }
                            })
                }
            }
        }
    }

}

/*
 * Scans QR codes from the camera preview and returns the first decoded text to the caller. The
 * camera opens only when a preview surface exists and the camera permission is granted. onResume,
 * surfaceCreated and a granted permission each try openCamera, and whichever call finds every
 * condition met opens it. onPause and surfaceDestroyed release it. Each preview frame goes to
 * onPreviewFrame, which decodes its luminance with QRCodeReader and finishes the activity on the
 * first success.
 */
package com.welderia.lscplanet.zxing.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * 二维码扫描：相机预览帧交给 zxing 识别，识别到后以结果码 1110 把文本放在 "scanner_result" 带回
 */
class ScannerActivity : Activity(), SurfaceHolder.Callback, Camera.PreviewCallback {

    companion object {
        fun start(activity: Activity) {
            // The caller sees 1110 both as the request code and as the result code of a successful
            // scan.
            activity.startActivityForResult(Intent(activity, ScannerActivity::class.java), 1110)
        }
    }

    private lateinit var surfaceView: SurfaceView
    private var camera: Camera? = null
    private var previewSize: Camera.Size? = null
    private var hasSurface = false
    private val reader = QRCodeReader()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        surfaceView = SurfaceView(this)
        setContentView(surfaceView)
        surfaceView.holder.addCallback(this)
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
        }
    }

    override fun onResume() {
        super.onResume()
        openCamera()
    }

    override fun onPause() {
        closeCamera()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // A refusal closes the scanner, since nothing can be shown without the camera.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) openCamera() else finish()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        hasSurface = true
        openCamera()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        hasSurface = false
        closeCamera()
    }

    private fun hasCameraPermission() =
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /**
     * The preview needs both the surface and the permission, whichever comes last opens it.
     */
    private fun openCamera() {
        // Also stops a second open while a camera is already held.
        if (camera != null || !hasSurface || !hasCameraPermission()) return
        // Camera.open returns null on a device without a back-facing camera, and the screen then
        // stays empty.
        val opened = Camera.open() ?: return
        val parameters = opened.parameters
        if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            opened.parameters = parameters
        }
        previewSize = parameters.previewSize
        // Rotates only the on-screen preview for portrait; the frames given to onPreviewFrame stay
        // unrotated.
        opened.setDisplayOrientation(90)
        opened.setPreviewDisplay(surfaceView.holder)
        opened.setPreviewCallback(this)
        opened.startPreview()
        camera = opened
    }

    private fun closeCamera() {
        camera?.run {
            // The callback is removed first so no frame reaches a released camera.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        // Cleared so a later resume or a new surface can open the camera again.
        camera = null
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = previewSize ?: return
        // Reads the first width×height bytes of the frame as luminance with no crop, for example
        // 1280×720 bytes for a 1280×720 preview.
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        val result = try {
            reader.decode(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: ReaderException) {
            // No code in this frame; the next one is tried.
            return
        } finally {
            // Reset after every attempt so nothing from one frame carries into the next.
            reader.reset()
        }
        setResult(1110, Intent().putExtra("scanner_result", result.text))
        finish()
    }
}

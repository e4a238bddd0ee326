/*
 * Shows a deposit QR code and address for the type passed in the intent, loaded through
 * RechargePresenter, and lets the user save the QR image or copy the address. The image listener
 * caches the loaded bitmap in a field. The save button goes through a storage-permission request,
 * and its granted callback writes that cached bitmap to the gallery. Any message from the
 * presenter is toasted and closes the screen.
 */
package com.welderia.lscplanet.wallet

import android.Manifest
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.welderia.library.crypto.Toasts
import com.welderia.library.permission.PermissionCallback
import com.welderia.library.permission.PermissionUtils
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.BaseActivity
import com.welderia.lscplanet.entity.RechargeEntity
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.image.ImageLoader
import com.welderia.lscplanet.presenter.RechargePresenter
import com.welderia.lscplanet.mvp.view.DetailView
import kotlinx.android.synthetic.main.activity_recharge.*

class RechargeActivity: BaseActivity(), PermissionCallback, DetailView {
	private val rechargePresenter by lazy {
		RechargePresenter(this)
	}

	override fun onGranted(permissions: Array<String>?) {
		// Nothing to save until the QR image has loaded
		bitmap?.let { AppUtils.saveQrToGallery(this, it) }
	}

	override fun onDenied(permissions: Array<String>?) {
	}

	override fun getLayoutId(): Int {
		return R.layout.activity_recharge
	}

	override fun getRationaleMessage(): String? {
		return null
	}

	override fun showRecharge(data: RechargeEntity) {
		ImageLoader.loadWithListener(data.qrcode, iv_qr, object : RequestListener<Drawable> {
			override fun onLoadFailed(
					glideException: GlideException?,
					model: Any?,
					target: Target<Drawable>?,
					isFirstResource: Boolean
			): Boolean {
				return false
			}

			override fun onResourceReady(
					drawable: Drawable?,
					model: Any?,
					target: Target<Drawable>?,
					dataSource: DataSource?,
					isFirstResource: Boolean
			): Boolean {
				// Only a BitmapDrawable yields a bitmap; any other drawable type leaves the field
				// unset, so saving then does nothing.
				if (drawable is BitmapDrawable) {
					bitmap = drawable.bitmap
				}
				// Returning false lets Glide still place the drawable into iv_qr.
				return false
			}
		})
		tv_address.text = data.address
	}

	override fun showMessage(msg: String) {
		Toasts.showShort(this, msg)
		finish()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		toolbar.setNavigationOnClickListener { finish() }
		// type 1 selects recharge_lsc_title, any other value such as 2 selects the ETH title, and
		// an absent extra defaults to 1, which is also the value the presenter receives.
		val type = intent.getIntExtra("type", 1)
		toolbar.setText(
				getString(if (type == 1) R.string.recharge_lsc_title else R.string.recharge_eth_title)
		)
		rechargePresenter.loadRecharge(type)
	}

	fun onRechargeClicked(v: View) {
		when (v.id) {
			R.id.tv_save -> {
				PermissionUtils.requestPermission(
						this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						this
				)
			}
			R.id.tv_copy -> if (!TextUtils.isEmpty(tv_address.text)) {
				AppUtils.copyToClipboard(tv_address.text)
			}
		}
	}

	override fun onRequestPermissionsResult(
			requestCode: Int,
			permissions: Array<String>,
			grantResults: IntArray
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// Forwarded so PermissionUtils can resolve the request it started in onRechargeClicked.
		PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
	}

	// Null until the QR image loads; the Glide listener writes it and onGranted reads it.
	private var bitmap: Bitmap? = null
}

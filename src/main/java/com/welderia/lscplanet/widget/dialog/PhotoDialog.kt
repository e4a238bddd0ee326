/*
 * Offers a choice between taking a photo and picking one from the album, and reports the choice
 * through a lambda the caller supplies. Build it with newInstance, which stores the onlyTake flag
 * in the arguments that onActivityCreated reads back. Register setCallback before the user can
 * click. Every click that reaches onClick ends with dismissDialog, so the dialog closes whether or
 * not a callback is set.
 */
package com.welderia.lscplanet.widget.dialog

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.welderia.library.dialog.BaseDialog
import com.welderia.lscplanet.R

class PhotoDialog : BaseDialog(), View.OnClickListener {

    private lateinit var layoutDialog: LinearLayout
    private lateinit var btnTake: TextView
    private lateinit var btnAlbum: TextView
    private lateinit var btnCancel: TextView
    /**
     * The callback lives only in this field, not in the arguments bundle, so a dialog rebuilt from
     * its arguments alone has none until setCallback is called again.
     */
    private var callback: ((Int) -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_photo
    }

    override fun getThemeResId(): Int {
        return R.style.dialog_down_top_style
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        layoutDialog = view!!.findViewById(R.id.layout_dialog)
        btnTake = view!!.findViewById(R.id.btn_take)
        btnAlbum = view!!.findViewById(R.id.btn_album)
        btnCancel = view!!.findViewById(R.id.btn_cancel)
        btnTake.setOnClickListener(this)
        btnAlbum.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
        // The background layout also gets this listener. A tap outside the buttons reaches onClick
        // with no matching branch and just dismisses.
        layoutDialog.setOnClickListener(this)

        // The !! needs arguments to be set, which newInstance always does; a PhotoDialog made with
        // the bare constructor fails here.
        val onlyTake = arguments!!.getBoolean("onlyTake", false)
        if (onlyTake) {
            btnAlbum.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // 0 = take a photo, 1 = pick from the album
            R.id.btn_take -> if (null != callback) {
                callback!!(0)
            }

            R.id.btn_album -> if (null != callback) {
                callback!!(1)
            }
        }
        // Reached on every click, including cancel and the background, so any callback runs before
        // the dialog closes.
        dismissDialog()
    }

    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        @JvmOverloads
        fun newInstance(onlyTake: Boolean = false): PhotoDialog {
            val bundle = Bundle()
            bundle.putBoolean("onlyTake", onlyTake)
            val dialog = PhotoDialog()
            dialog.arguments = bundle
            return dialog
        }
    }
}

/*
 * Shows a message with confirm and cancel buttons and reports the user's choice through an
 * optional callback. The caller builds it with newInstance, which stores the text under "msg",
 * then calls setCallback and shows it; onActivityCreated reads the text back and wires both
 * buttons.
 */
package com.welderia.lscplanet.widget.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.welderia.library.dialog.BaseDialog
import com.welderia.lscplanet.R

class AlertDialog : BaseDialog() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val tvMsg = requireView().findViewById<TextView>(R.id.tv_msg)
        // The !! relies on newInstance having set the arguments, so building this dialog with the
        // bare constructor throws here.
        tvMsg.text = arguments!!.getString("msg")

        requireView().findViewById<View>(R.id.tv_determine).setOnClickListener {
            callback?.invoke(true)
            dismissDialog()
        }
        requireView().findViewById<View>(R.id.tv_cancel).setOnClickListener {
            callback?.invoke(false)
            dismissDialog()
        }
    }

    private var callback: ((Boolean) -> Unit)? = null

    fun setCallback(callback: ((Boolean) -> Unit)) {
        this.callback = callback
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_alert
    }

    override fun getThemeResId(): Int {
        return R.style.DialogTheme
    }

    companion object {

        fun newInstance(msg: String): AlertDialog {
            val bundle = Bundle()
            bundle.putString("msg", msg)
            val fragment = AlertDialog()
            fragment.arguments = bundle
            return fragment

        }
    }
}

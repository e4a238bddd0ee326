/*
 * Shows update notes from the "content" argument and runs a callback the caller supplies when the
 * update text is tapped.
 */
package com.welderia.lscplanet.widget.dialog

import android.os.Bundle
import android.widget.TextView
import com.welderia.library.dialog.BaseDialog
import com.welderia.lscplanet.R

class UpdateDialog : BaseDialog() {

    private var callback: (() -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_update
    }

    override fun getThemeResId(): Int {
        return R.style.DialogTheme
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Uses ?., so a missing arguments bundle just shows no text, unlike the dialogs above that
        // use !!.
        view!!.findViewById<TextView>(R.id.tv_update_content).text = arguments?.getString("content")
        // Tapping only invokes the callback; nothing here dismisses the dialog, so closing it is
        // left to the callback or the base class.
        view!!.findViewById<TextView>(R.id.tv_update).setOnClickListener {
            callback?.invoke()
        }
    }

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        fun newInstance(content: String): UpdateDialog {
            val dialog = UpdateDialog()
            val bundle = Bundle()
            bundle.putString("content", content)
            dialog.arguments = bundle
            return dialog
        }
    }

}

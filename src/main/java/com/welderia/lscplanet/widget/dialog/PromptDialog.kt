/*
 * Shows a message with a single submit button and runs an optional callback once the dialog is
 * dismissed. newInstance stores the text under "msg", and onActivityCreated copies it into the
 * content view.
 */
package com.welderia.lscplanet.widget.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.welderia.library.dialog.BaseDialog
import com.welderia.lscplanet.R

class PromptDialog : BaseDialog() {

    private var callback: (() -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_prompt
    }

    override fun getThemeResId(): Int {
        return R.style.DialogTheme
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view!!.findViewById<TextView>(R.id.tv_content).text = arguments!!.getString("msg")

        // Submit only dismisses; the callback is reached through onDismiss.
        view!!.findViewById<View>(R.id.btn_submit).setOnClickListener { dismissDialog() }
    }

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    /**
     * The callback fires on every dismissal, not only through the submit button, and it runs
     * before the base class finishes dismissing.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        callback?.invoke()
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object factory {
        fun newInstance(msg: String): PromptDialog {
            val bundle = Bundle()
            bundle.putString("msg", msg)
            val dialog = PromptDialog()
            dialog.arguments = bundle
            return dialog
        }
    }
}

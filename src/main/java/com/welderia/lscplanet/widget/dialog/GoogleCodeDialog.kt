/*
 * Takes a code typed into a PasswordView, passes it to the host Activity's ValueCallback once
 * entry is finished, and then closes. The callback is read from the context in onAttach.
 * onActivityCreated wires the close icon, the completion listener and a show listener that raises
 * the soft keyboard.
 */
package com.welderia.lscplanet.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import com.welderia.library.crypto.Casts
import com.welderia.library.dialog.BaseDialog
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.ValueCallback
import com.welderia.lscplanet.widget.PasswordView

class GoogleCodeDialog : BaseDialog(), View.OnClickListener {

    private lateinit var ivClose: ImageView
    private lateinit var edtPwd: PasswordView

    private var callback: ValueCallback<String>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = Casts.safeCast(context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ivClose = requireView().findViewById(R.id.iv_close)
        edtPwd = requireView().findViewById(R.id.edt_pwd)
        ivClose.setOnClickListener(this)
        // Partial input is ignored; the value is sent only when the view reports finished, so the
        // first argument to onValueChanged is always true.
        edtPwd.setPasswordListener { password, finished ->
            if (finished) {
                callback?.onValueChanged(finished, password)
                dismissDialog()
            }
        }
        dialog.setOnShowListener {
            // 延迟一点时间使输入法弹起
            edtPwd.postDelayed({
                // 弹起键盘
                val inputManager = edtPwd.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Uses the implicit flag, so the system may decline to show the keyboard.
                inputManager.showSoftInput(edtPwd, InputMethodManager.SHOW_IMPLICIT)
            }, 500)
        }
    }

    /**
     * Closing from here sends nothing to the callback.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                dismissDialog()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_google_code
    }

    override fun getThemeResId(): Int {
        return R.style.dialog_right_left_style
    }

    companion object {

        fun newInstance(): GoogleCodeDialog {
            val bundle = Bundle()

            val fragment = GoogleCodeDialog()
            fragment.arguments = bundle
            return fragment

        }
    }

}

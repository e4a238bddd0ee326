/*
 * Asks for a password in a bottom-up dialog, checks it, and passes it to a ValueCallback before
 * closing. The title and an optional hint come from newInstance through the arguments. The
 * callback can come from setCallback or from the host context in onAttach. The button runs the
 * checks, and tapping the title dismisses.
 */
package com.welderia.lscplanet.widget.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.welderia.library.crypto.Casts
import com.welderia.library.crypto.Toasts
import com.welderia.library.dialog.BaseDialog
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.ValueCallback
import com.welderia.lscplanet.helper.AppUtils

class PayPwdDialog : BaseDialog(), View.OnClickListener {

    private lateinit var tvTitle: TextView
    private lateinit var edtPwd: EditText
    private lateinit var btnNext: Button

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        tvTitle = requireView().findViewById(R.id.tv_title)
        edtPwd = requireView().findViewById(R.id.edt_pay_pwd)
        btnNext = requireView().findViewById(R.id.btn_next)
        btnNext.setOnClickListener(this)
        tvTitle.setOnClickListener(this)

        tvTitle.text = arguments?.getString("title")

        // newInstance(title) stores an empty hint, which keeps whatever hint the layout defines.
        if (!TextUtils.isEmpty(arguments?.getString("placeHolder"))) {
            edtPwd.hint = arguments?.getString("placeHolder")
        }
    }

    private var callback: ValueCallback<String>? = null

    fun setCallback(callbacks: ValueCallback<String>) {
        this.callback = callbacks
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Assigns whatever safeCast returns, so when the dialog is attached after setCallback
            // was called, this result replaces the callback set earlier.
            callback = Casts.safeCast(context)
        } catch (ignore: Exception) {
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_title -> {
                dismissDialog()
            }
            R.id.btn_next -> {
                // Checks run in order: an empty field shows input_pwd, then a value that AppUtils
                // rejects shows pwd_hint_new; in both cases the dialog stays open and nothing is
                // sent.
                if (TextUtils.isEmpty(edtPwd.text)) {
                    Toasts.showShortRes(context!!, R.string.input_pwd)
                    return
                }
                if (!AppUtils.instance.isValidPassword(edtPwd.text.toString())) {
                    Toasts.showShortRes(context!!, R.string.pwd_hint_new)
                    return
                }
                // Reached only with input that passed both checks, so the flag is always true.
                this.callback?.onValueChanged(true, edtPwd.text.toString())
                dismissDialog()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_pay_pwd
    }

    override fun getThemeResId(): Int {
        return R.style.dialog_down_top_style
    }

    companion object {

        fun newInstance(title: String): PayPwdDialog = newInstance(title, "")

        fun newInstance(title: String, placeHolder: String): PayPwdDialog {
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("placeHolder", placeHolder)
            val fragment = PayPwdDialog()
            fragment.arguments = bundle
            return fragment

        }
    }

}

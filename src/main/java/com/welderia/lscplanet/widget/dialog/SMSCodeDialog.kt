/*
 * Collects an SMS verification code for the phone number given to newInstance, reporting to the
 * hosting context rather than through a setter. onAttach takes the callback from the context, and
 * onActivityCreated binds the views and shows the number. onClick then sends either a request for
 * a code or the entered code through the same onValueChanged call, telling the two apart only by
 * the string.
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
import com.welderia.library.dialog.BaseDialog
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.ValueCallback
import com.welderia.lscplanet.widget.VerifyCodeButton

class SMSCodeDialog : BaseDialog(), View.OnClickListener {
    private lateinit var btnCode: VerifyCodeButton

    private lateinit var edtCode: EditText
    private lateinit var btnNext: Button
    private lateinit var tvTitle: TextView
    private lateinit var tvPhone: TextView

    private var callback: ValueCallback<String>? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_sms_code
    }

    override fun getThemeResId(): Int {
        return R.style.dialog_right_left_style
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Whatever Casts.safeCast returns is stored as it is. Every use below goes through ?., so
        // a null callback means the code and next buttons report nothing.
        callback = Casts.safeCast(context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        tvTitle = view!!.findViewById(R.id.tv_title)
        tvPhone = view!!.findViewById(R.id.tv_phone)
        edtCode = view!!.findViewById(R.id.edt_code)
        btnNext = view!!.findViewById(R.id.btn_next)
        btnCode = view!!.findViewById(R.id.btn_code)
        btnNext.setOnClickListener(this)
        btnCode.setOnClickListener(this)
        tvTitle.setOnClickListener(this)

        tvPhone.text = arguments?.getString("tel")
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_title -> dismissDialog()

            // An empty string with true marks a request for a code. The next button never sends an
            // empty string, because of the check below.
            R.id.btn_code -> callback?.onValueChanged(true, "")

            R.id.btn_next -> {
                // An empty field returns early, so the dialog stays open and nothing is reported.
                if (TextUtils.isEmpty(edtCode.text)) {
                    return
                }
                callback?.onValueChanged(true, edtCode.text.toString())
                dismissDialog()
            }
        }
    }

    /**
     * Only valid after onActivityCreated has assigned btnCode; calling it earlier throws, because
     * the lateinit field is still unset.
     */
    fun resetCodeButton() {
        btnCode.startCountdown()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        fun newInstance(tel: String): SMSCodeDialog {
            val bundle = Bundle()
            bundle.putString("tel", tel)
            val dialog = SMSCodeDialog()
            dialog.arguments = bundle
            return dialog
        }
    }

}

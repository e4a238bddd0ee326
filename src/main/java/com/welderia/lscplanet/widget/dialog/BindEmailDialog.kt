/*
 * Collects an email address and its verification code in a bottom-up dialog and hands both to the
 * host Activity. onAttach takes the listener from the context and onActivityCreated binds the
 * views. onClick sends the email alone to request a code, or the email and code together to
 * confirm, and the host calls resetCodeButton to start the button countdown.
 */
package com.welderia.lscplanet.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.welderia.library.crypto.Casts
import com.welderia.library.dialog.BaseDialog
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.SelectionListener
import com.welderia.lscplanet.widget.VerifyCodeButton

class BindEmailDialog : BaseDialog(), View.OnClickListener {

    private lateinit var ivClose: ImageView
    private lateinit var edtEmail: EditText
    private lateinit var edtEmailCode: EditText
    private lateinit var btnCode: VerifyCodeButton
    private lateinit var btnOk: Button

    private var listener: SelectionListener? = null

    /**
     * The listener comes from the host Activity context, not from a setter; when it is null, the
     * code and OK buttons do nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = Casts.safeCast(context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ivClose = requireView().findViewById(R.id.iv_close)
        edtEmail = requireView().findViewById(R.id.edt_email)
        edtEmailCode = requireView().findViewById(R.id.edt_email_code)
        btnCode = requireView().findViewById(R.id.btn_code)
        btnOk = requireView().findViewById(R.id.btn_ok)
        ivClose.setOnClickListener(this)
        btnCode.setOnClickListener(this)
        btnOk.setOnClickListener(this)
    }

    /**
     * Text goes out as typed, with no format or empty check here, and neither send button
     * dismisses the dialog, so the host decides when it closes.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                dismissDialog()
            }
            R.id.btn_code -> listener?.onSelect(edtEmail.text.toString())
            R.id.btn_ok -> listener?.onSelectWithLabel(edtEmail.text.toString(), edtEmailCode.text.toString())
        }
    }

    /**
     * Needs onActivityCreated to have run first, because btnCode is lateinit and reading it
     * earlier throws.
     */
    fun resetCodeButton() {
        btnCode.startCountdown()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_bind_email
    }

    override fun getThemeResId(): Int {
        return R.style.dialog_down_top_style
    }

    companion object {

        fun newInstance(): BindEmailDialog {
            val bundle = Bundle()

            val fragment = BindEmailDialog()
            fragment.arguments = bundle
            return fragment

        }
    }

}

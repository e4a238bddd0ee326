/*
 * Edits a nickname in a bottom-up dialog and hands a non-empty result to the callback. newInstance
 * stores the current name under "nick_name" and onActivityCreated prefills and selects it. The
 * next button returns the text, while the close icon only dismisses.
 */
package com.welderia.lscplanet.widget.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.welderia.library.dialog.BaseDialog
import com.welderia.lscplanet.R

class NickNameDialog : BaseDialog(), View.OnClickListener {

    private lateinit var ivClose: ImageView
    private lateinit var edtNickName: EditText
    private lateinit var btnNext: Button

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ivClose = requireView().findViewById(R.id.iv_close)
        edtNickName = requireView().findViewById(R.id.edt_nick_name)
        btnNext = requireView().findViewById(R.id.btn_next)
        btnNext.setOnClickListener(this)
        ivClose.setOnClickListener(this)

        val nickName = arguments?.getString("nick_name")
        // Null arguments or an empty stored name leave the field blank with its layout hint.
        if (!TextUtils.isEmpty(nickName)) {
            edtNickName.setText(nickName)
            edtNickName.setSelection(edtNickName.text.length)
            // selectAll overrides the cursor placed at the end on the line above, so the whole
            // name ends up selected and typing replaces it.
            edtNickName.selectAll()
        }

    }

    private var callback: ((String) -> Unit)? = null

    fun setCallback(callback: (String) -> Unit) {
        this.callback = callback
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                dismissDialog()
            }
            R.id.btn_next -> {
                // An empty field keeps the dialog open with no feedback, while text made only of
                // spaces still passes.
                if (TextUtils.isEmpty(edtNickName.text)) return
                callback?.invoke(edtNickName.text.toString())
                dismissDialog()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_nick_name
    }

    override fun getThemeResId(): Int {
        return R.style.dialog_down_top_style
    }

    companion object {

        fun newInstance(nick: String): NickNameDialog {
            val bundle = Bundle()
            bundle.putString("nick_name", nick)
            val fragment = NickNameDialog()
            fragment.arguments = bundle
            return fragment

        }
    }

}

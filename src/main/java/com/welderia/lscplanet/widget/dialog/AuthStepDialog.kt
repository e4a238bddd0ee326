/*
 * Shows the three setup steps, each with a check mark or a grey hook, and sends the caller to the
 * first step that is not done. The three flags go from newInstance through the arguments bundle.
 * In onActivityCreated they set the icons and colours, and when the set button is tapped they pick
 * the step number passed to the callback.
 */
package com.welderia.lscplanet.widget.dialog

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.welderia.library.dialog.BaseDialog
import com.welderia.lscplanet.R

class AuthStepDialog : BaseDialog() {

    private lateinit var tvOne: TextView
    private lateinit var tvTwo: TextView
    private lateinit var tvThree: TextView
    private lateinit var tvSet: TextView

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        tvOne = requireView().findViewById(R.id.tv_step_one)
        tvTwo = requireView().findViewById(R.id.tv_step_two)
        tvThree = requireView().findViewById(R.id.tv_step_three)
        tvSet = requireView().findViewById(R.id.tv_set)

        val pwdStatus = arguments!!.getBoolean("pwdStatus")
        val infoStatus = arguments!!.getBoolean("infoStatus")
        val accountStatus = arguments!!.getBoolean("accountStatus")

        // Completed steps get a check mark; the first unfinished step is highlighted
        tvOne.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            if (pwdStatus) R.mipmap.miner_end_s else R.mipmap.personal_hook_gray, 0)
        tvOne.setTextColor(ContextCompat.getColor(tvOne.context,
            if (pwdStatus) R.color.T else R.color.M))


        tvTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            if (infoStatus) R.mipmap.miner_end_s else R.mipmap.personal_hook_gray, 0)
        // Colour M marks step two only when step one is done and step two is not; for example,
        // pwd=true and info=false give step one T and step two M.
        tvTwo.setTextColor(ContextCompat.getColor(tvTwo.context,
            if (!infoStatus && pwdStatus) R.color.M else R.color.T))


        tvThree.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            if (accountStatus) R.mipmap.miner_end_s else R.mipmap.personal_hook_gray, 0)
        // Step three is highlighted only when steps one and two are done and step three is not.
        tvThree.setTextColor(ContextCompat.getColor(tvThree.context,
            if (accountStatus || !infoStatus || !pwdStatus) R.color.T else R.color.M))


        // Steps are checked in order, so pwd=true, info=false, account=false sends 2 even though
        // step three is also open; with all three done no branch matches, no callback fires and
        // the dialog stays open.
        tvSet.setOnClickListener {
            when {
                !pwdStatus -> {
                    callback?.invoke(1)
                    dismissDialog()
                }
                !infoStatus -> {
                    callback?.invoke(2)
                    dismissDialog()
                }
                !accountStatus -> {
                    callback?.invoke(3)
                    dismissDialog()
                }
            }
        }
    }

    /**
     * Receives 1, 2 or 3 for the step to open; until setCallback runs it is null, and a tap then
     * only dismisses.
     */
    private var callback: ((Int) -> Unit)? = null

    fun setCallback(callback: ((Int) -> Unit)) {
        this.callback = callback
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_auth
    }

    override fun getThemeResId(): Int {
        return R.style.DialogTheme
    }

    companion object {

        fun newInstance(pwdStatus: Boolean, infoStatus: Boolean, accountStatus: Boolean): AuthStepDialog {
            val bundle = Bundle()
            bundle.putBoolean("pwdStatus", pwdStatus)
            bundle.putBoolean("infoStatus", infoStatus)
            bundle.putBoolean("accountStatus", accountStatus)
            val fragment = AuthStepDialog()
            fragment.arguments = bundle
            return fragment

        }
    }
}

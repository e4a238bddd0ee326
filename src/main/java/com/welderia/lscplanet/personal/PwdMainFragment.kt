/*
 * Shows two entries for changing the login or the payment password and reports a tap to the host
 * through the ValueCallback taken from the context in onAttach: step 1 for the login password,
 * step 2 for the payment password. While listener is null, taps do nothing.
 */
package com.welderia.lscplanet.personal

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.welderia.library.crypto.Casts
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.ValueCallback
import com.welderia.lscplanet.base.BaseFragment

class PwdMainFragment : BaseFragment(), View.OnClickListener {

    private var listener: ValueCallback<in Int>? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<TextView>(R.id.tv_login_pwd).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_pay_pwd).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.tv_pay_pwd -> {
                // 修改支付密码
                this.listener?.onValueChanged(true, 2)
            }
            R.id.tv_login_pwd -> {
                // 修改登陆密码
                this.listener?.onValueChanged(true, 1)
            }
        }
    }

    /**
     * onAttach runs before onActivityCreated in the fragment lifecycle, so listener is already set
     * when the click handlers are wired.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.listener = Casts.safeCast(context)
    }

    override fun getLayoutId(): Int = R.layout.fragment_main_pwd
}

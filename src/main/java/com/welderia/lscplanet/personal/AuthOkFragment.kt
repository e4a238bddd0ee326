/*
 * Shown after verification passes. It loads the verified details through VerifyPresenter and
 * displays them masked. Its two buttons send code 5 (tasks) or 6 (buy a miner) to the host, which
 * opens MainActivity on the matching tab.
 */
package com.welderia.lscplanet.personal

import android.content.Context
import android.os.Bundle
import com.welderia.library.crypto.Casts
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.ValueCallback
import com.welderia.lscplanet.base.BaseFragment
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.presenter.VerifyPresenter
import kotlinx.android.synthetic.main.fragment_auth_ok.*

class AuthOkFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_auth_ok

    // Assigned in onAttach, which runs before onActivityCreated, so the click listeners see it
    // once set.
    private var callback: ValueCallback<in Int>? = null

    private val verifyPresenter by lazy { VerifyPresenter(this) }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        btn_idle.setOnClickListener {
            callback?.onValueChanged(true, 5)
        }

        btn_buy.setOnClickListener {
            callback?.onValueChanged(true, 6)
        }

        // The name is masked entirely. The ID number, bank card and alipay values are masked in
        // the middle through AppUtils.
        verifyPresenter.fetchVerifyInfo {
            tv_name.text = AppUtils.maskAll(it.name)
            tv_id_number.text = AppUtils.maskMiddle(it.idNumber)
            tv_bank_number.text = AppUtils.maskMiddle(it.backCard)
            tv_alipay.text = AppUtils.maskMiddle(it.alipay)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = Casts.safeCast(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

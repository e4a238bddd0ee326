/*
 * Collects bank card, ID number, name and alipay fields for identity verification, and shows the
 * cached phone number masked. The Next button passes the four raw field texts to
 * VerifyPresenter.verifyBankCard. Its callback marks the cached profile's infoStatus as 1, saves
 * it, and reports step 1 to the host listener taken from the context in onAttach.
 */
package com.welderia.lscplanet.personal

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.welderia.library.crypto.Casts
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.ValueCallback
import com.welderia.lscplanet.base.BaseFragment
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.presenter.VerifyPresenter

class RealInfoFragment : BaseFragment() {

    private var listener: ValueCallback<in Int>? = null

    /**
     * Lazy, so the presenter is first created when Next is tapped and never if the user does not
     * submit.
     */
    private val verifyPresenter by lazy {
        VerifyPresenter(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.listener = Casts.safeCast(context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // When no profile is cached, the phone label keeps its layout text.
        AppUtils.getProfile()?.let {
            requireView().findViewById<TextView>(R.id.tv_phone_number).run {
                text = AppUtils.maskMiddle(it.tel)
            }
        }

        requireView().findViewById<Button>(R.id.btn_next).run {
            setOnClickListener {
                // Field texts are read at tap time, so the latest input is sent, and nothing here
                // checks them before the call.
                verifyPresenter.verifyBankCard(
                    bank_card = requireView().findViewById<EditText>(R.id.edt_bank_number).text.toString(),
                    id_number = requireView().findViewById<EditText>(R.id.edt_id_number).text.toString(),
                    name = requireView().findViewById<EditText>(R.id.edt_name).text.toString(),
                    alipay = requireView().findViewById<EditText>(R.id.edt_alipay).text.toString(),
                    callback = {
                        AppUtils.getProfile()?.let {profile ->
                            profile.infoStatus = 1
                            // Only a cached profile is updated; if none exists, the listener is
                            // still told step 1.
                            AppUtils.saveProfile(profile)
                        }

                        this@RealInfoFragment.listener?.onValueChanged(true, 1)
                    }
                )
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_real_info
}

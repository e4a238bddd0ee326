/*
 * Shown when verification failed. Retry asks the host for state 0, the info form. Ignore sends -1,
 * which makes AuthActivity close. The host is captured as a ValueCallback in onAttach.
 */
package com.welderia.lscplanet.personal

import android.content.Context
import android.os.Bundle
import com.welderia.library.crypto.Casts
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.ValueCallback
import com.welderia.lscplanet.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_auth_failed.*

class AuthFailFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_auth_failed

    // Nullable: clicks call through it only when it is set, so the buttons do nothing if no
    // callback was obtained.
    private var callback: ValueCallback<in Int>? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        callback = Casts.safeCast(context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        btn_auth.setOnClickListener {
            callback?.onValueChanged(true, 0)
        }
        btn_ignore.setOnClickListener {
            callback?.onValueChanged(true, -1)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

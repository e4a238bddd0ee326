/*
 * Fragment that only inflates the fragment_under_review layout and adds no behavior of its own.
 */
package com.welderia.lscplanet.personal

import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.BaseFragment

class UnderReviewFragment : BaseFragment() {


    override fun getLayoutId() = R.layout.fragment_under_review

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

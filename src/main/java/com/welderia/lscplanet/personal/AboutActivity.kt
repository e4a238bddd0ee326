/*
 * An about screen: the back arrow closes it, and the copy button puts the text currently shown in
 * tv_telegraph on the clipboard through AppUtils.
 */
package com.welderia.lscplanet.personal

import android.os.Bundle
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.BaseActivity
import com.welderia.lscplanet.helper.AppUtils
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_about

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationOnClickListener { finish() }
        tv_copy.setOnClickListener {
            AppUtils.copyToClipboard(tv_telegraph.text)
        }
    }
}

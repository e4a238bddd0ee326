/*
 * Shows the activity_collections layout and closes on toolbar navigation. No other behaviour is
 * added here.
 */
package com.welderia.lscplanet.personal

import android.os.Bundle
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.BaseActivity
import kotlinx.android.synthetic.main.activity_collections.*

class CollectionsActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_collections

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationOnClickListener { finish() }

    }
}

/*
 * Shows the maintenance notice passed under the "maintain" extra, which GustActivity fills with
 * the server's reason when the system status is 0.
 */
package com.welderia.lscplanet.guest

import android.os.Bundle
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.BaseActivity
import kotlinx.android.synthetic.main.activity_maintain.*

class MaintainActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_maintain

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tv_maintain.text = intent.getStringExtra("maintain")
    }
}

/*
 * Shows one of two income lists, chosen by the boolean "type" extra. True or absent selects the
 * task-income title and TaskIncomeFragment, false selects the miner title and MinerIncomeFragment,
 * and the chosen fragment goes into layout_container.
 */
package com.welderia.lscplanet.personal

import android.os.Bundle
import com.welderia.library.crypto.Fragments
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.BaseActivity
import kotlinx.android.synthetic.main.activity_income.*

class IncomeActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_income
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isTask: Boolean = intent.getBooleanExtra("type", true)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        toolbar.setText(if (isTask) R.string.task_in else R.string.miner_in)
        Fragments.replace(supportFragmentManager,
                R.id.layout_container,
                if (isTask) TaskIncomeFragment.newInstance()
                else MinerIncomeFragment.newInstance())
    }

}

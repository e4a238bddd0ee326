/*
 * Shows the working details of one miner passed in the intent extra "data". The miner's name goes
 * into the toolbar, and the presenter loads details by id. Its callbacks either fill the three
 * text views or show a toast and close the screen.
 */
package com.welderia.lscplanet.miner

import android.os.Bundle
import com.welderia.library.crypto.Toasts
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.BaseActivity
import com.welderia.lscplanet.entity.MyMinerEntity
import com.welderia.lscplanet.entity.WorkingMiner
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.mvp.presenter.WorkingMinerPresenter
import com.welderia.lscplanet.mvp.view.MinerViews
import kotlinx.android.synthetic.main.activity_working.*

class WorkingActivity : BaseActivity(), MinerViews.MinerDetailView {
    // Created lazily on first use in onCreate, with this activity as the view that receives its
    // callbacks.
    private val workingMinerPresenter by lazy {
        WorkingMinerPresenter(this)
    }

    override fun getLayoutId() = R.layout.activity_working

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationOnClickListener { finish() }
        // Without the "data" extra nothing is loaded, and the fields keep their layout defaults.
        intent.getParcelableExtra<MyMinerEntity>("data")?.let {
            toolbar.setText(it.name)
            // Results come back through showWorkingMiner on success or showMessage otherwise.
            workingMinerPresenter.loadMinerDetail(it.id)
        }
    }

    override fun showWorkingMiner(data: WorkingMiner) {
        tv_miner_out.text = "%s".format(AppUtils.formatFiveDecimals(data.last))
        // The my_power and my_ls_count strings are format templates, filled with profit and total
        // respectively.
        tv_power.text = getString(R.string.my_power).format(data.profit)
        tv_lsc.text = getString(R.string.my_ls_count).format(data.total)
    }

    override fun showMessage(msg: String) {
        Toasts.showShort(this, msg)
        // Any message ends this screen, so an error leaves no partially filled detail view behind.
        finish()
    }
}

/*
 * Shows the miners available for purchase and reports each load's outcome to the parent
 * MinerFragmentNew through finishRefresh. A tap on an item's buy button is gated by the parent's
 * systemEntity. When that value is null, the tap only starts a load, so the user must tap again.
 * Otherwise the tap checks that purchasing is enabled (miner == 1), then that stock remains, then
 * that the item is buyable. It either opens BuyMinerActivity with the item or shows a prompt.
 */
package com.welderia.lscplanet.miner

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.welderia.library.crypto.Casts
import com.welderia.lscplanet.R
import com.welderia.lscplanet.adapter.MinerAdapter
import com.welderia.lscplanet.base.ScrollableFragment
import com.welderia.lscplanet.entity.MinerEntity
import com.welderia.lscplanet.entity.MyMinerEntity
import com.welderia.lscplanet.mvp.presenter.MinersPresenter
import com.welderia.lscplanet.mvp.view.MinerViews
import com.welderia.lscplanet.widget.dialog.PromptDialog
import kotlinx.android.synthetic.main.fragment_miners.*
import org.jetbrains.anko.support.v4.startActivity

class MinerListFragment : ScrollableFragment(), MinerViews.MinerListView {

    private val minersPresenter by lazy { MinersPresenter(this) }
    private val minerAdapter by lazy { MinerAdapter() }

    override fun getLayoutId() = R.layout.fragment_miners

    override fun initRecyclerView() {
        rv_miners.adapter = minerAdapter
        rv_miners.layoutManager = LinearLayoutManager(context)

        // position indexes minerAdapter.data, which is the list last passed to showMiners.
        minerAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_buy -> {
                    // Does nothing unless the parent is a MinerFragmentNew. Inside apply, this is
                    // the parent, so the child's own members need the this@MinerListFragment
                    // label.
                    Casts.safeCast<MinerFragmentNew>(parentFragment)?.apply {
                        if (systemEntity != null) {
                            if (systemEntity!!.miner == 1) {
                                val data = minerAdapter.data[position]
                                if (data.surplusNumber == 0) {
                                    PromptDialog.factory.newInstance(this@MinerListFragment.getString(R.string.stock_not_enough))
                                        .showDialog(this@MinerListFragment.childFragmentManager)
                                } else {
                                    if (data.isBuy == 1) {
                                        // The item is passed under the extra key "data".
                                        this@MinerListFragment.startActivity<BuyMinerActivity>("data" to data)
                                    } else {
                                        PromptDialog.factory.newInstance(this@MinerListFragment.getString(R.string.miner_buy_disable))
                                            .showDialog(this@MinerListFragment.childFragmentManager)
                                    }
                                }
                            } else {
                                PromptDialog.factory
                                    .newInstance(this@MinerListFragment.getString(R.string.system_maintain))
                                    .showDialog(this@MinerListFragment.childFragmentManager)
                            }
                        } else {
                            // The click ends here and no dialog appears; the next tap proceeds
                            // once the callback has stored the entity.
                            loadSystemInfo()
                        }
                    }
                }
            }
        }
    }

    override fun loadData() {
        minersPresenter.loadMiners()
    }

    override fun onRetry() {
        minersPresenter.loadMiners()
    }

    override fun getRecyclerView(): RecyclerView = rv_miners

    /**
     * The parent hands this view to the scrollable layout helper, so the header collapses with the
     * list.
     */
    override fun getScrollableView(): View = getRecyclerView()

    override fun showMiners(data: List<MinerEntity>?) {
        minerAdapter.setNewData(data)
        // A null list does not show the empty state, because null?.isEmpty() == true is false;
        // only a non-null empty list does.
        if (data?.isEmpty() == true) {
            showEmpty()
        }

        // Counts as success even when the list is empty.
        Casts.safeCast<MinerFragmentNew>(parentFragment)?.finishRefresh(true)
    }

    override fun showMyMiners(data: List<MyMinerEntity>?) {

    }

    override fun showError(code: Int, message: String) {
        showNetworkError()

        // If the parent started this load through refresh(), it hides progress and shows the
        // refresh-failed toast.
        Casts.safeCast<MinerFragmentNew>(parentFragment)?.finishRefresh(false)
    }
}

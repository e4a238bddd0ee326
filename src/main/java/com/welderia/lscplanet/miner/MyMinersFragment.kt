/*
 * Shows the user's own miners in a vertical list and lets each row be started or opened. loadData
 * and onRetry ask MinersPresenter for the list, which answers through showMyMiners or showError.
 * Both of those end the parent's pull-to-refresh, as a success or a failure. Tapping a row's
 * tv_buy view either opens WorkingActivity or asks for confirmation and calls StartMinerPresenter,
 * whose answer comes back through showMinerStarted. The adapter and both presenters are lazy, so
 * each is built on first use and then shared by every method here.
 */
package com.welderia.lscplanet.miner

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.welderia.library.crypto.Casts
import com.welderia.lscplanet.R
import com.welderia.lscplanet.adapter.MyMinerAdapter
import com.welderia.lscplanet.base.ScrollableFragment
import com.welderia.lscplanet.entity.MinerEntity
import com.welderia.lscplanet.entity.MyMinerEntity
import com.welderia.lscplanet.mvp.presenter.MinersPresenter
import com.welderia.lscplanet.mvp.presenter.StartMinerPresenter
import com.welderia.lscplanet.mvp.view.MinerViews
import com.welderia.lscplanet.widget.dialog.AlertDialog
import com.welderia.lscplanet.widget.scrollable.Scrollable
import kotlinx.android.synthetic.main.fragment_miners.*
import org.jetbrains.anko.support.v4.startActivity

class MyMinersFragment : ScrollableFragment(), MinerViews.MinerListView, MinerViews.MinerOpenView, Scrollable {

    override fun getRecyclerView(): RecyclerView = rv_miners

    override fun getLayoutId() = R.layout.fragment_miners

    private val minerAdapter by lazy { MyMinerAdapter() }

    private val minersPresenter by lazy { MinersPresenter(this) }

    private val startPresenter by lazy { StartMinerPresenter(this) }

    /**
     * Any load failure shows the network error view and ends the parent refresh as failed; when
     * the cast yields null, the finishRefresh call is skipped.
     */
    override fun showError(code: Int, message: String) {
        showNetworkError()
        Casts.safeCast<MinerFragmentNew>(parentFragment)?.finishRefresh(false)
    }

    /**
     * A retry and the first load go through the same presenter call, so both answer through
     * showMyMiners or showError.
     */
    override fun onRetry() {
        minersPresenter.loadMyMiners()
    }

    override fun loadData() {
        minersPresenter.loadMyMiners()
    }

    override fun showMiners(miners: List<MinerEntity>?) {

    }

    override fun showMinerStarted(position: Int) {
        // Marks the row as open, so its next tap opens WorkingActivity. The position is the one
        // given to startMiner.
        minerAdapter.data[position].open = 1
        minerAdapter.notifyItemChanged(position)
    }

    /**
     * A null list is passed to setNewData as it is, but only a non-null empty list shows the
     * no-miner view; the parent refresh ends as successful in both cases.
     */
    override fun showMyMiners(miners: List<MyMinerEntity>?) {
        minerAdapter.setNewData(miners)
        if (miners != null && miners.isEmpty()) {
            showNoMinerYet()
        }
        Casts.safeCast<MinerFragmentNew>(parentFragment)?.finishRefresh(true)
    }

    override fun initRecyclerView() {
        getRecyclerView().apply {
            adapter = minerAdapter
            layoutManager = LinearLayoutManager(this@MyMinersFragment.context)
        }
        // Only taps on the tv_buy child view react, and a null item from getItem is ignored.
        minerAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_buy) {
                val miner = minerAdapter.getItem(position)
                if (miner != null) {
                    // For example, a row with open 0 asks for confirmation first; a row with open
                    // 1 goes straight to WorkingActivity with the entity under the "data" key.
                    if (miner.open == 1) {
                        startActivity<WorkingActivity>("data" to miner)
                    } else {
                        val dialog =
                            AlertDialog.newInstance(getString(R.string.start_miner)).apply {
                                setCallback {
                                    // Only a true callback value starts the miner; false leaves
                                    // the row unchanged.
                                    if (it) {
                                        // The row position goes with the request so showMinerStarted can
                                        // update that same row.
                                        startPresenter.startMiner(miner.id, position)
                                    }
                                }
                            }
                        dialog.showDialog(childFragmentManager)
                    }
                }
            }
        }
    }

    /**
     * The list is also the scrollable view, so scroll handling and getRecyclerView work on one
     * RecyclerView.
     */
    override fun getScrollableView() = getRecyclerView()
}

/*
 * Shows miner income as a paged list under a header row. The first load, retries and
 * scroll-triggered loads all call the same presenter method. The presenter replies through
 * showList, whose loadMore flag chooses between appending and replacing the data, or through
 * setLoading when a load fails.
 */
package com.welderia.lscplanet.personal

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welderia.lscplanet.R
import com.welderia.lscplanet.adapter.MinerIncomeAdapter
import com.welderia.lscplanet.base.BaseListFragment
import com.welderia.lscplanet.entity.IncomeEntity
import com.welderia.lscplanet.presenter.IncomePresenter
import com.welderia.lscplanet.mvp.view.ProgressListView
import kotlinx.android.synthetic.main.fragment_miner_income.*

class MinerIncomeFragment : BaseListFragment(), BaseQuickAdapter.RequestLoadMoreListener, ProgressListView {

    companion object {
        fun newInstance(): MinerIncomeFragment {
            return MinerIncomeFragment()
        }
    }

    private val incomePresenter by lazy {
        IncomePresenter(this)
    }

    private val minerIncomeAdapter by lazy {
        MinerIncomeAdapter()
    }

    override fun getRecyclerView(): RecyclerView {
        return rvIncome
    }

    override fun initRecyclerView() {
        rvIncome.adapter = minerIncomeAdapter
        rvIncome.layoutManager = LinearLayoutManager(rvIncome.context)
        // Registering this fragment makes the adapter call onLoadMoreRequested when the list is
        // scrolled to its end.
        minerIncomeAdapter.setOnLoadMoreListener(this, rvIncome)
        // The header is inflated against the list's parent only for layout params, not attached;
        // addHeaderView places it above the items.
        val header = LayoutInflater.from(context)
                .inflate(R.layout.layout_miner_incom_header,rvIncome.parent as ViewGroup, false)
        minerIncomeAdapter.addHeaderView(header)
    }

    override fun onEmptyViewReady() {
        incomePresenter.loadMinerIncome()
    }

    override fun onRetry() {
        incomePresenter.loadMinerIncome()
    }

    // Example: a first page of 20 items replaces the data and leaves paging open. A later page of
    // 7 is appended, completes the load-more state, then ends paging because 7 < 20. An empty
    // first page shows the empty view and also ends paging.
    override fun showList(loadMore: Boolean, data: List<IncomeEntity>) {
        if (loadMore) {
            minerIncomeAdapter.addData(data)
            minerIncomeAdapter.loadMoreComplete()
        } else {
            minerIncomeAdapter.setNewData(data)
            if (data.isEmpty()) {
                showEmpty()
            }
        }
        // a page shorter than 20 items is the last one
        if (data.size < 20) {
            minerIncomeAdapter.loadMoreEnd()
        }
    }

    override fun setLoading(failed: Boolean) {
        // True marks only the load-more footer as failed and keeps the loaded rows; false replaces
        // the screen with the network error view.
        if (failed) {
            minerIncomeAdapter.loadMoreFail()
        } else {
            showNetworkError()
        }
    }

    // Same call as the first load and retry; the presenter decides which page comes back and
    // whether it is flagged loadMore.
    override fun onLoadMoreRequested() {
        incomePresenter.loadMinerIncome()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_miner_income
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

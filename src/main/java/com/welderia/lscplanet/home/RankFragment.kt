/*
 * Shows a ranking list in a RecyclerView whose mode comes from the integer "type" argument. Type 1
 * passes true to the adapter and labels the header with the ls string; any other value uses the
 * power title. loadData and onRetry ask the presenter for that type, and the fragment, given to
 * the presenter as its view, receives the list through showItems.
 */
package com.welderia.lscplanet.home

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.welderia.lscplanet.R
import com.welderia.lscplanet.adapter.RankAdapter
import com.welderia.lscplanet.base.ScrollableFragment
import com.welderia.lscplanet.entity.RankEntity
import com.welderia.lscplanet.presenter.RankPresenter
import com.welderia.lscplanet.mvp.view.RecordListView
import kotlinx.android.synthetic.main.fragment_rank.*

class RankFragment : ScrollableFragment(), RecordListView {

    private val rankPresenter by lazy { RankPresenter(this) }
    // Read lazily on first use, so the fragment must be built through newInstance; with no
    // arguments the !! throws.
    private val type by lazy { arguments!!.getInt("type") }
    private val rankAdapter by lazy { RankAdapter(type == 1) }

    override fun getScrollableView(): View = getRecyclerView()

    override fun getRecyclerView(): RecyclerView = rv_rank

    override fun getLayoutId() = R.layout.fragment_rank

    override fun initRecyclerView() {
        rv_rank.layoutManager = LinearLayoutManager(rv_rank.context)
        rv_rank.adapter = rankAdapter
        val headerView = layoutInflater.inflate(R.layout.layout_rank_header, getRecyclerView(), false)
        headerView.findViewById<TextView>(R.id.tv_lsc).text =
            getString(if (type == 1) R.string.ls else R.string.power_title)
        rankAdapter.setHeaderAndEmpty(true)
        rankAdapter.setHeaderView(headerView)
    }

    override fun onRetry() {
        loadData()
    }

    override fun loadData() {
        rankPresenter.loadRanking(type)
    }

    override fun showItems(data: List<RankEntity>) {
        // Only the top 10 entries are shown
        if (data.size > 10) rankAdapter.setNewData(data.subList(0, 10)) else rankAdapter.setNewData(data)
        // An empty list is still handed to the adapter first, and only then is showEmpty called;
        // with 25 entries, indices 0 to 9 are shown.
        if (data.isEmpty()) {
            showEmpty()
        }
    }

    override fun refresh() {
        // refresh does not reload anything; it only switches to the network error state, while
        // onRetry is what calls loadData again.
        showNetworkError()
    }

    companion object RankFragmentFactory {
        fun newInstance(type: Int) = RankFragment().apply {
            arguments = Bundle().apply {
                putInt("type", type)
            }
        }
    }

}

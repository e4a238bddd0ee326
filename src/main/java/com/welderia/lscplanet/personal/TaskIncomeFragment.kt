/*
 * Lists task income entries in a RecyclerView that pages in more entries as the user scrolls. The
 * first load, retries and later pages all call incomePresenter.loadTaskIncome. Results come back
 * through the ProgressListView methods: showList either replaces or appends the data, depending on
 * isLoadMore, and setLoading handles failures.
 */
package com.welderia.lscplanet.personal

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welderia.lscplanet.R
import com.welderia.lscplanet.adapter.TaskIncomeAdapter
import com.welderia.lscplanet.base.BaseListFragment
import com.welderia.lscplanet.entity.IncomeEntity
import com.welderia.lscplanet.presenter.IncomePresenter
import com.welderia.lscplanet.mvp.view.ProgressListView
import kotlinx.android.synthetic.main.fragment_task_income.*

class TaskIncomeFragment : BaseListFragment(), BaseQuickAdapter.RequestLoadMoreListener, ProgressListView {
    // A retry repeats the same loadTaskIncome call.
    override fun onRetry() {
        incomePresenter.loadTaskIncome()
    }

    override fun initRecyclerView() {
        rvIncome.apply {
            adapter = taskIncomeAdapter
            layoutManager = LinearLayoutManager(context)
        }

        // Registers this fragment as the load-more listener, so reaching the end of the list calls
        // onLoadMoreRequested.
        taskIncomeAdapter.setOnLoadMoreListener(this, getRecyclerView())
    }

    private val taskIncomeAdapter: TaskIncomeAdapter by lazy { TaskIncomeAdapter() }
    private val incomePresenter: IncomePresenter by lazy { IncomePresenter(this) }

    override fun getRecyclerView(): RecyclerView = rvIncome

    // The first load goes through loadTaskIncome, not loadMinerIncome.
    override fun onEmptyViewReady() {
        incomePresenter.loadTaskIncome()
    }

    companion object {

        fun newInstance() = TaskIncomeFragment()

    }

    override fun onLoadMoreRequested() {
        incomePresenter.loadTaskIncome()
    }

    // A first load replaces the list and switches to the empty view when nothing came back, while
    // a load-more appends the data and closes the loading footer.
    override fun showList(isLoadMore: Boolean, data: List<IncomeEntity>) {
        if (isLoadMore) {
            taskIncomeAdapter.addData(data)
            taskIncomeAdapter.loadMoreComplete()
        } else {
            taskIncomeAdapter.setNewData(data)

            if (data.isEmpty()) {

                showEmpty()
            }
        }

        // A batch of fewer than 20 items ends paging. For example, 20 items keep load-more active,
        // while 7 items call loadMoreEnd, and an empty first page ends it too.
        if (data.size < 20) {
            taskIncomeAdapter.loadMoreEnd()
        }
    }

    // A failed page shows the adapter's load-more failure state, while a failed first load
    // switches to the network error view.
    override fun setLoading(isLoadMoreError: Boolean) {
        if (isLoadMoreError) {
            taskIncomeAdapter.loadMoreFail()
        } else {
            showNetworkError()
        }
    }

    override fun getLayoutId() = R.layout.fragment_task_income

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

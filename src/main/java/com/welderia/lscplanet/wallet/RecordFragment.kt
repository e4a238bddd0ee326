/*
 * Shows a paged list of wallet records whose settings come from the newInstance arguments. master
 * chooses between main and transfer records, while type and category are forwarded to
 * RecordsPresenter. Initial loads and load-more requests make the same presenter call. showList
 * uses isLoadMore to decide whether to replace or append rows, and treats any page shorter than 20
 * as the last.
 */
package com.welderia.lscplanet.wallet

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welderia.lscplanet.R
import com.welderia.lscplanet.adapter.RecordAdapter
import com.welderia.lscplanet.base.ScrollableFragment
import com.welderia.lscplanet.entity.RecordEntity
import com.welderia.lscplanet.mvp.presenter.RecordsPresenter
import com.welderia.lscplanet.mvp.view.PagedListView
import kotlinx.android.synthetic.main.fragment_wallet_record.*

class RecordFragment: ScrollableFragment(), BaseQuickAdapter.RequestLoadMoreListener,
		PagedListView {
	private val master by lazy {
		arguments!!.getBoolean("master")
	}
	private val type by lazy {
		arguments!!.getInt("type")
	}
	private val category by lazy {
		arguments!!.getInt("category")
	}
	private val recordPresenter by lazy {
		RecordsPresenter(this)
	}
	private val recordAdapter by lazy {
		// Master lists get no sign; otherwise type 1 prefixes "+", type 2 prefixes "-" and any
		// other type gets nothing, so master false with type 2 gives "-".
		val sign: String = if (master) {
			""
		} else {
			when (type) {
				1 -> "+"
				2 -> "-"
				else -> ""
			}
		}
		RecordAdapter(master, sign)
	}

	override fun getLayoutId(): Int {
		return R.layout.fragment_wallet_record
	}

	override fun getScrollableView(): View {
		return getRecyclerView()
	}

	override fun getRecyclerView(): RecyclerView {
		return rvRecords
	}

	override fun initRecyclerView() {
		rvRecords.adapter = recordAdapter
		rvRecords.layoutManager = LinearLayoutManager(rvRecords.context)
		val inflater = LayoutInflater.from(rvRecords.context)
		val headerView =
				inflater.inflate(R.layout.layout_wallet_record_header, rvRecords.parent as ViewGroup, false)
		recordAdapter.addHeaderView(headerView)
		recordAdapter.setOnLoadMoreListener(this, rvRecords)
	}

	override fun refreshData() {
		loadData()
	}

	override fun loadData() {
		if (master) {
			recordPresenter.loadMainRecords(type, category)
		} else {
			recordPresenter.loadTransRecords(type, category)
		}
	}

	override fun showList(isLoadMore: Boolean, data: List<RecordEntity>) {
		if (isLoadMore) {
			recordAdapter.addData(data)
			recordAdapter.loadMoreComplete()
		} else {
			recordAdapter.setNewData(data)
			if (0 == data.size) showEmpty()
		}
		// A short page ends paging: 15 rows call loadMoreEnd(true), while exactly 20 rows leave
		// load-more enabled. An empty first page also ends it.
		if (data.size < 20) recordAdapter.loadMoreEnd(true)
	}

	override fun setLoading(isLoadMoreError: Boolean) {
		if (isLoadMoreError) {
			recordAdapter.loadMoreFail()
		} else {
			showNetworkError()
		}
	}

	// No page or offset is passed here, so the presenter alone decides which page follows.
	override fun onLoadMoreRequested() {
		if (master) {
			recordPresenter.loadMainRecords(type, category)
		} else {
			recordPresenter.loadTransRecords(type, category)
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	companion object {
		fun newInstance(master: Boolean, type: Int, category: Int): RecordFragment {
			val fragment = RecordFragment()
			val args = Bundle()
			args.putBoolean("master", master)
			args.putInt("type", type)
			args.putInt("category", category)
			fragment.arguments = args
			return fragment
		}
	}
}

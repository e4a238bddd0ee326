/*
 * Hosts three paged lists under a collapsing header with pull-to-refresh, and keeps the user's
 * stats and the system info loaded for the child pages. The initial page and each tab selection
 * tell the scrollable layout which child view to follow. Pull-to-refresh and refresh() both reload
 * only the visible page, and that page reports back through finishRefresh. A local broadcast
 * receiver is registered in onActivityCreated and unregistered in onDestroy; it switches pages or
 * reloads stats. Child pages read systemEntity, which stays null until the loadSystemInfo callback
 * has run.
 */
package com.welderia.lscplanet.miner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.View

import com.welderia.library.crypto.Toasts
import com.welderia.library.lazy.LazyPageAdapter
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.BaseFragment
import com.welderia.lscplanet.base.ScrollableFragment
import com.welderia.lscplanet.entity.SystemEntity
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.mvp.presenter.BasicPresenter
import com.welderia.lscplanet.presenter.PersonalPresenter
import com.welderia.lscplanet.widget.scrollable.OnScrollListener
import com.welderia.lscplanet.widget.sliding.OnTabSelectedListener
import kotlinx.android.synthetic.main.fragment_miner_new.*

class MinerFragmentNew : BaseFragment() {

    private val basicPresenter by lazy { BasicPresenter(this) }
    // Read by MinerListFragment before a purchase; it is null until the first system-info load
    // returns, and only this class can assign it.
    var systemEntity: SystemEntity? = null
        private set

    private val personalPresenter by lazy { PersonalPresenter(this) }

    private lateinit var receiver: BroadcastReceiver
    // Set only by refresh() and cleared by finishRefresh, so results from pull-to-refresh or
    // ordinary page loads do not hide progress or show a toast.
    private var refreshing = false

    override fun getLayoutId() = R.layout.fragment_miner_new

    // Array index equals pager position and tab index, so index 1 in the receiver means the second
    // entry here.
    private val fragments: Array<ScrollableFragment> =
        arrayOf(MinerListFragment(), MyMinersFragment(), TasksFragment())

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        vp_miner.adapter = LazyPageAdapter(childFragmentManager, fragments)
        vp_miner.currentItem = 0
        tabLayout.setupWithViewPager(vp_miner, resources.getTextArray(R.array.miner_titles))
        tabLayout.setOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(index: Int) {
                // Without this, the header would keep following the previously selected page's
                // scrolling view.
                scrollableLayout.helper.setScrollable(fragments[index])
            }
        })
        smartRefreshLayout.setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            fragments[vp_miner.currentItem].loadData()
        })
        // Pull-to-refresh only while the scrollable header is at the top; load-more is never allowed
        smartRefreshLayout.setScrollBoundaryDecider(object : com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider {
            override fun canLoadMore(content: View): Boolean {
                return false
            }

            override fun canRefresh(content: View): Boolean {
                return scrollableLayout.isAtTop
            }
        })

        scrollableLayout.topOffset = com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(64f)
        // Binds the first page before any tab has been selected.
        scrollableLayout.helper.setScrollable(fragments[vp_miner.currentItem])

        scrollableLayout.setOnScrollListener(object : OnScrollListener{
            override fun onScroll(currentY: Int, maxY: Int) {
                // Fades the mask in as the header collapses: 0 at the top, 1 at maxY, and for
                // example 150 of 300 gives 0.5.
                maskView.alpha = (1F * currentY) / maxY
            }
        })

        updateStats()
        loadSystemInfo()

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "action_refresh_my_miner" -> {
                        // Shows the second page and reloads it at once, even if it was already
                        // visible.
                        vp_miner.currentItem = 1
                        fragments[1].loadData()
                    }
                    "action_refresh_profile" -> updateStats()
                    "action_view_miners" -> vp_miner.currentItem = 0
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction("action_refresh_my_miner")
        filter.addAction("action_refresh_profile")
        filter.addAction("action_view_miners")
        LocalBroadcastManager.getInstance(context()).registerReceiver(receiver, filter)
    }

    private fun updateStats() {
        // The callback fills both counters from the fetched profile and stores that profile
        // through AppUtils.
        personalPresenter.fetchUserInfo {
            tv_miner.text = getString(R.string.miner_count).format(it.minerCount)
            tv_power.text = getString(R.string.power_count_1).format(it.profit)

            AppUtils.instance.saveProfile(it)
        }
    }

    fun loadSystemInfo() {
        // MinerListFragment calls this again when a buy tap finds systemEntity still null.
        basicPresenter.loadSystemInfo {
            systemEntity = it
        }
    }

    fun finishRefresh(success: Boolean) {
        // Acts only on the load that refresh() started; a failed load then also shows a toast.
        if (refreshing) {
            refreshing = false
            hideProgress()
            if (!success) {
                Toasts.showShortRes(context(), R.string.refresh_fail)
            }
        }
    }

    fun refresh() {
        refreshing = true
        showProgress()
        // Completion arrives later, when the child's showMiners or showError calls finishRefresh.
        fragments[vp_miner.currentItem].loadData()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(context()).unregisterReceiver(receiver)
        super.onDestroy()
    }
}

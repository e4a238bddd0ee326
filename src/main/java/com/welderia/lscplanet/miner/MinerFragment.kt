/*
 * Hosts three pages (MinerListFragment, MyMinersFragment, TasksFragment) in a tabbed pager under a
 * collapsing app bar, with the user's miner count and power shown in the header. Pull-to-refresh
 * is forwarded to whichever page is showing. A local broadcast from BuyResultActivity moves the
 * pager to the second page. The receiver is registered in onActivityCreated and removed in
 * onDestroy, so those two calls must stay paired.
 */
package com.welderia.lscplanet.miner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import com.welderia.library.lazy.LazyPageAdapter
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.AppBarStateListener
import com.welderia.lscplanet.base.BaseFragment
import com.welderia.lscplanet.base.ScrollableFragment
import com.welderia.lscplanet.presenter.PersonalPresenter
import kotlinx.android.synthetic.main.fragment_miner.*

class MinerFragment: BaseFragment() {
    
    // Created on first use, which is the fetchUserInfo call in onActivityCreated.
    private val personalPresenter by lazy { PersonalPresenter(this) }
    // Assigned in onActivityCreated and unregistered in onDestroy.
    private lateinit var receiver: BroadcastReceiver
    
    override fun getLayoutId(): Int {
        return R.layout.fragment_miner
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Order matters here. Index 1 must stay MyMinersFragment because the receiver selects page
        // 1, and the titles from miner_titles are matched to pages by position.
        val fragments = arrayOf<ScrollableFragment>(MinerListFragment(), MyMinersFragment(), TasksFragment())
        vp_miner.adapter = LazyPageAdapter(childFragmentManager, fragments)
        vp_miner.currentItem = 0
        tabLayout.setupWithViewPager(
            vp_miner, resources.getStringArray(R.array.miner_titles))
        val listener = AppBarStateListener()
        // The toolbar title shows only while the app bar is fully collapsed; in any other state it
        // is blanked, leaving the expanded header in view.
        listener.setOnStateChanged { _, state ->
            when (state) {
                AppBarStateListener.AppBarState.COLLAPSED -> {
                    toolbar.setText(
                        getString(R.string.miner))
                }
                else -> {
                    toolbar.setText(
                        "")
                }
            }
        }
        appBarLayout.addOnOffsetChangedListener(listener)
        
        // The callback fills the header from the returned user info, putting minerCount into
        // miner_count and profit into power_format.
        personalPresenter.fetchUserInfo {
            tv_miner.text = String.format(getString(R.string.miner_count), it.minerCount)
            tv_power.text = String.format(getString(R.string.power_format), it.profit)
        }
        
        // The page is looked up when the refresh happens, so pulling on the tasks tab refreshes
        // only TasksFragment.
        smartRefreshLayout.setOnRefreshListener {
            fragments[vp_miner.currentItem].refresh()
        }
        
        // Switch to the "my miners" page when a purchase has finished
        receiver = object : BroadcastReceiver() {
            // Only changes the visible page; the intent's contents are ignored.
            override fun onReceive(context: Context?, intent: Intent?) {
                vp_miner.currentItem = 1
            }
        }
        LocalBroadcastManager.getInstance(context!!)
            .registerReceiver(receiver, IntentFilter("action_refresh_my_miner"))
    }
    
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(receiver)
        super.onDestroy()
    }
}

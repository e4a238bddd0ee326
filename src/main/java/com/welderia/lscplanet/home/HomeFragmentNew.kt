/*
 * Home screen fragment that shows two ranking pages in a pager and places up to eight collectable
 * pit values on miner slots. The user taps a slot to collect its value into a running balance.
 * onActivityCreated wires everything: it hides the slots, loads pits, the profile and notices, and
 * registers a local receiver that refetches the profile. showItems fills slots from a loaded list.
 * A tap blocks further taps and submits that pit. showTip plays a flight animation, and when it
 * finishes it adds the value to ticketBalance, hides the slot and allows taps again. The receiver
 * goes with each view in onDestroyView, and sounds are released in onDestroy.
 */
package com.welderia.lscplanet.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

import com.welderia.library.lazy.LazyPageAdapter
import com.welderia.lscplanet.LSApplication
import com.welderia.lscplanet.R
import com.welderia.lscplanet.adapter.MarqueeAdapter
import com.welderia.lscplanet.base.BaseFragment
import com.welderia.lscplanet.entity.PitEntity
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.helper.SoundHelper
import com.welderia.lscplanet.main.WebActivity
import com.welderia.lscplanet.mvp.view.ItemListView
import com.welderia.lscplanet.mvp.presenter.BasicPresenter
import com.welderia.lscplanet.presenter.PersonalPresenter
import com.welderia.lscplanet.presenter.PitPresenter
import com.welderia.lscplanet.widget.scrollable.OnScrollListener
import com.welderia.lscplanet.animation.LoadingListener
import kotlinx.android.synthetic.main.fragment_home_new.*

import java.util.ArrayList
import java.util.Random

class HomeFragmentNew : BaseFragment(), View.OnClickListener, ItemListView {

    /**
     * Each presenter is built lazily, on first use, with this fragment passed in.
     */
    private val basicPresenter: BasicPresenter by lazy { BasicPresenter(this) }
    private val personalPresenter: PersonalPresenter by lazy { PersonalPresenter(this) }
    private val pitPresenter: PitPresenter by lazy { PitPresenter(this) }

    override fun getLayoutId(): Int = R.layout.fragment_home_new

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // All eight slots start hidden, and showItems reveals only as many as there are pits.
        minerViews.forEach {
            it.visibility = View.INVISIBLE
        }

        startMinerAnimation()

        // The index in this array is the pager position. Position 0 holds rank 1 and position 1
        // holds rank 2, and onPageSelected and onClick rely on that order.
        val fragmentList = arrayOf(
            RankFragment.newInstance(1),
            RankFragment.newInstance(2)
        )
        vp_rank.adapter = LazyPageAdapter(childFragmentManager, fragmentList)
        vp_rank.currentItem = 0
        // Keeps the radio buttons in step with swipes, while onClick moves the pager the other
        // way.
        vp_rank.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                when (position) {
                    0 -> radio_ls_rank.isChecked = true
                    1 -> radio_miner_rank.isChecked = true
                }
                // Scrolling follows the selected page's list.
                scrollableLayout.helper.setScrollable(fragmentList[position])
            }
        })

        radio_ls_rank.setOnClickListener(this)
        radio_miner_rank.setOnClickListener(this)
        tv_invite.setOnClickListener(this)

        pitPresenter.loadPitList()
        fetchProfile()

        // Set here for the first page because the listener was added after currentItem was set, so
        // it has not run yet.
        scrollableLayout.helper.setScrollable(fragmentList[vp_rank.currentItem])
        scrollableLayout.setOnScrollListener(object : OnScrollListener {
            override fun onScroll(currentY: Int, maxY: Int) {
                // Gives the fraction of the way to full collapse. For example, currentY 60 of maxY
                // 120 gives 0.5, so the mask and title fade in as the header scrolls away.
                val alpha = 1f * currentY / maxY
                maskView.alpha = alpha
                tv_title.alpha = alpha
            }
        })

        // The marquee shows the notice title three times, and a tap on any entry opens that
        // notice's content as HTML under its title.
        basicPresenter.loadNotices {
        val marqueeAdapter = MarqueeAdapter(context)
        val marqueeList = arrayListOf(it.title, it.title, it.title)
        marqueeAdapter.items = marqueeList
        marqueeView.setMarqueeAdapter(marqueeAdapter)
        marqueeView.startFlipping()
        marqueeView.setOnItemClickListener { _, _, _ ->
            WebActivity.openHtml(context(), it.title, it.content)
        }
        }

        // Other screens can broadcast "action_refresh_profile" locally to make this fragment
        // refetch the balance and power.
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                fetchProfile()
            }
        }
        val lbm = LocalBroadcastManager.getInstance(context())
        val intentFilter = IntentFilter("action_refresh_profile")
        lbm.registerReceiver(broadcastReceiver, intentFilter)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.radio_ls_rank -> {
                vp_rank.currentItem = 0
            }
            R.id.radio_miner_rank -> {
                vp_rank.currentItem = 1
            }
            R.id.tv_invite -> {
                // Only runs when a token is stored. The page URL is the Retrofit base URL, then
                // "v1/user/extension/", then the token.
                val inviteCode = AppUtils.token
                if (!TextUtils.isEmpty(inviteCode)) {
                    WebActivity.openUrl(context(), getString(R.string.invite_code), "${LSApplication.retrofitFactory.retrofit().baseUrl()}v1/user/extension/" + inviteCode)
                }
            }
        }
    }

    private fun fetchProfile() {
        // Besides updating the text, this resets ticketBalance to the server's lsc, which showTip
        // then adds collected values to.
        personalPresenter.fetchUserInfo {
            ticketView.text = AppUtils.formatEightDecimals(it.lsc.toDouble())
            tv_power.text = String.format(getString(R.string.power_count), it.profit)
            ticketBalance = it.lsc.toDouble()
            AppUtils.saveProfile(it)
        }

    }

    private fun startMinerAnimation() {
        // Only tv_miner_1 bobs here. The other slots get their motion in showMinerCoins.
        val anim = TranslateAnimation(0f, 0f,0f, -20f)
        anim.duration = 3000
        // INFINITE repeats forever. REVERSE moves the view up 20 px and back down, 3 s each way.
        anim.repeatCount = Animation.INFINITE
        anim.repeatMode = Animation.REVERSE
        tv_miner_1.startAnimation(anim)
    }

    // Read from the current view each time, so a recreated view gets its own slots
    private val minerViews get() =
        arrayOf(
            tv_miner_2,
            tv_miner_3,
            tv_miner_4,
            tv_miner_5,
            tv_miner_6,
            tv_miner_7,
            tv_miner_8,
            tv_miner_9
        )

    /**
     * Matches the number of slots in minerViews. shuffleIndices is asked for this many, and
     * showItems never passes more pits than this.
     */
    private val maxVisiblePits = 8
    /**
     * Holds the full list from the last load, kept to tell whether more pits remain than the ones
     * shown.
     */
    private val pits = ArrayList<PitEntity>()
    /**
     * Cleared on tap and set again in showTip's onFinished or in showEmpty, so only one pit is
     * submitted at a time.
     */
    private var collectEnabled = true
    /**
     * Counts finished collections since the last showItems and is compared with maxVisiblePits to
     * trigger a reload.
     */
    private var collectedCount = 0
    private fun showMinerCoins(pitList: List<PitEntity>) {
        val length = pitList.size
        // indices[i] picks the slot for pit i, so the slots used vary between loads. length is at
        // most maxVisiblePits because showItems trims the list.
        val indices = AppUtils.shuffleIndices(maxVisiblePits)
        for (i in 0 until length) {
            val minerView = minerViews[indices[i]]
            val pit = pitList[i]

            // Stops the animation left from a previous load before the slot is reused.
            minerView.clearAnimation()
            minerView.alpha = 1f
            minerView.visibility = View.VISIBLE
            minerView.text = AppUtils.formatEightDecimals(pit.lsc.toDouble())

            //扣币动画
            val upAnimation = TranslateAnimation(0f, 0f, 0f, -20f)
            // The bob period is 3, 4 or 5 seconds, since nextInt(3) gives 0 to 2, so the slots
            // drift out of step.
            upAnimation.duration = 3000 + Random().nextInt(3) * 1000L
            upAnimation.repeatCount = Animation.INFINITE
            upAnimation.repeatMode = Animation.REVERSE

            // Grows from nothing to full size over 3 s, pivoted at the horizontal centre and
            // bottom edge, while the bob runs in the same set.
            val animation = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f)
            animation.duration = 3000L
            animation.repeatCount = 0
            val animateSet = AnimationSet(true)
            animateSet.addAnimation(animation)
            animateSet.addAnimation(upAnimation)

            minerView.startAnimation(animateSet)

            // Captures this pit, and the tapped view is passed on so showTip can animate from it.
            minerView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (collectEnabled) {
                        collectEnabled = false
                        pitPresenter.submitPit(view, pit.id, pit.lsc)
                    }
                }
            })
        }
    }

    override fun showItems(pits: List<PitEntity>) {
        // Reset before filling, so the reload check counts only collections from this batch.
        collectedCount = 0
        this.pits.clear()
        if (pits.isNotEmpty()) {
            this.pits.addAll(pits)
            // Only the first eight are shown. The rest stay in pits, and they are what lets
            // showTip reload.
            if (pits.size <= maxVisiblePits) {
                showMinerCoins(pits)
            } else {
                showMinerCoins(pits.subList(0, maxVisiblePits))
            }
        }
    }

    override fun showEmpty() {
        // Allows taps again after a submit.
        collectEnabled = true
    }

    /**
     * Local copy of the balance, set from the profile and raised by each collection without a
     * refetch.
     */
    private var ticketBalance = 0.0

    override fun showTip(pitView: View, lsc: String) {
        // Flies from the tapped slot to tv_diamond, with one sound at the start and another on
        // arrival.
        layout_parabola.playParabolaAnimation(pitView, tv_diamond, object : LoadingListener {

            override fun onStart() {
                SoundHelper.instance.playSound(R.raw.xiu)
            }

            override fun onArrived() {
                SoundHelper.instance.playSound(R.raw.coins_few_02)
            }

            override fun onFinished() {
                collectEnabled = true
                pitView.clearAnimation()
                pitView.visibility = View.INVISIBLE
                // lsc is a decimal string. For example, balance 1.5 plus "0.25" gives 1.75, shown
                // with eight decimals.
                val balance = ticketBalance + lsc.toDouble()
                ticketView.text = AppUtils.formatEightDecimals(balance)
                ticketBalance = balance
                collectedCount++
                // reload once every visible pit is collected and more remain
                if (collectedCount == maxVisiblePits && pits.size > maxVisiblePits) {
                    pitPresenter.loadPitList()
                }
            }
        })
    }

    override fun onDestroyView() {
        val lbm = LocalBroadcastManager.getInstance(context())
        // The receiver is registered with each new view in onActivityCreated, so it goes with the
        // view.
        lbm.unregisterReceiver(broadcastReceiver)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Sounds are released only when the fragment itself is destroyed, not with each view.
        SoundHelper.instance.release()
        super.onDestroy()
    }

    /**
     * Assigned in onActivityCreated, and onDestroyView expects it to be set by then.
     */
    private lateinit var broadcastReceiver: BroadcastReceiver
}

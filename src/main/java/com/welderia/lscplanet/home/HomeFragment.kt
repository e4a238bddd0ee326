/*
 * Drives a home screen that floats up to eight collectable pits over a set of miner text views,
 * shows the user's LSC and power totals, and switches between two ranking pages. onActivityCreated
 * hides every slot and links the rank pager and its radio buttons in both directions. It also
 * shows the toolbar title when the app bar collapses, then asks the pit presenter for pits and the
 * personal presenter for user info. The presenter calls back into showItems, which places pits in
 * shuffled slots, and showTip, which hides a tapped pit and adds its amount to totalLsc. Once all
 * eight visible pits are collected, showTip loads the list again if more pits were held back.
 */
package com.welderia.lscplanet.home

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.RadioButton
import android.widget.TextView
import com.welderia.library.lazy.LazyPageAdapter
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.AppBarStateListener
import com.welderia.lscplanet.base.BaseFragment
import com.welderia.lscplanet.entity.PitEntity
import com.welderia.lscplanet.helper.AppUtils
import com.welderia.lscplanet.helper.SoundHelper
import com.welderia.lscplanet.mvp.view.ItemListView
import com.welderia.lscplanet.presenter.PersonalPresenter
import com.welderia.lscplanet.presenter.PitPresenter
import com.welderia.lscplanet.widget.LSToolbar
import java.math.BigDecimal
import java.math.MathContext
import java.util.Random

class HomeFragment : BaseFragment(), View.OnClickListener, ItemListView {
    private val personalPresenter by lazy { PersonalPresenter(this) }
    private val pitPresenter by lazy { PitPresenter(this) }
    /**
     * Read through requireView() on each access, so it must not be touched before the view exists
     * and always holds the current view's slots. The 8 entries match maxVisiblePits.
     */
    private val textViewMiners get() =
        arrayOf(
            requireView().findViewById<TextView>(R.id.tv_miner_2),
            requireView().findViewById<TextView>(R.id.tv_miner_3),
            requireView().findViewById<TextView>(R.id.tv_miner_4),
            requireView().findViewById<TextView>(R.id.tv_miner_5),
            requireView().findViewById<TextView>(R.id.tv_miner_6),
            requireView().findViewById<TextView>(R.id.tv_miner_7),
            requireView().findViewById<TextView>(R.id.tv_miner_8),
            requireView().findViewById<TextView>(R.id.tv_miner_9)
        )
    /**
     * Counts pits tapped since the last showItems; showTip compares it with maxVisiblePits to
     * decide whether to reload.
     */
    private var collectedCount: Int = 0
    private val maxVisiblePits = 8
    /**
     * Keeps the whole last list from the presenter, including pits beyond the visible eight; only
     * its size is read, in showTip.
     */
    private val pits: MutableList<PitEntity> = mutableListOf()

    /**
     * Running balance that fetchUserInfo sets and showTip adds to.
     */
    private var totalLsc: BigDecimal = BigDecimal.ZERO

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Every slot starts hidden; showPits reveals only the slots it fills.
        textViewMiners.map { it.visibility = View.INVISIBLE }

        startMinerAnimation()

        val pagerAdapter = LazyPageAdapter(
            childFragmentManager,
            arrayOf(RankFragment.newInstance(1), RankFragment.newInstance(2))
        )
        requireView().findViewById<ViewPager>(R.id.vp_rank).adapter = pagerAdapter

        requireView().findViewById<ViewPager>(R.id.vp_rank).currentItem = 0
        // Keeps the radio buttons in step with swipes; onClick does the reverse for taps.
        requireView().findViewById<ViewPager>(R.id.vp_rank).addOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                when (position) {
                    0 -> requireView().findViewById<RadioButton>(R.id.radio_ls_rank).isChecked = true
                    1 -> requireView().findViewById<RadioButton>(R.id.radio_miner_rank).isChecked =
                        true
                }
            }
        })

        requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
            .addOnOffsetChangedListener(AppBarStateListener().apply {
                setOnStateChanged { _, state ->
                    when (state) {
                        // The title shows only when the bar is fully collapsed; any other state
                        // clears it.
                        AppBarStateListener.AppBarState.COLLAPSED -> {
                            requireView().findViewById<LSToolbar>(R.id.toolbar)
                                .setText(getString(R.string.home))
                        }
                        else -> {
                            requireView().findViewById<LSToolbar>(R.id.toolbar).setText("")
                        }
                    }
                }
            })

        requireView().findViewById<RadioButton>(R.id.radio_ls_rank).setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.radio_miner_rank).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_invite).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_ad).setOnClickListener(this)

        pitPresenter.loadPitList()

        // The block replaces totalLsc outright, so amounts showTip added before the reply arrives
        // are dropped from the running sum.
        personalPresenter.fetchUserInfo {
            requireView().findViewById<TextView>(R.id.tv_ls).text =
                String.format(getString(R.string.ls_count), it.lsc)
            requireView().findViewById<TextView>(R.id.tv_power).text =
                String.format(getString(R.string.power_count), it.minerCount)
            totalLsc = BigDecimal(it.lsc)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.radio_ls_rank -> {
                requireView().findViewById<ViewPager>(R.id.vp_rank).currentItem = 0
            }
            R.id.radio_miner_rank -> {
                requireView().findViewById<ViewPager>(R.id.vp_rank).currentItem = 1
            }
            R.id.tv_ad -> {
            }
            R.id.tv_invite -> {
            }
            else -> {

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun startMinerAnimation() {
        // tv_miner_1 is not one of the eight pit slots; it bobs 20 px up and back forever, 3 s
        // each way.
        TranslateAnimation(0f, 0f, 0f, -20f).let {
            it.duration = 3000
            it.repeatCount = Animation.INFINITE
            it.repeatMode = Animation.REVERSE
            requireView().findViewById<TextView>(R.id.tv_miner_1).startAnimation(it)
        }
    }

    override fun showEmpty() {

    }

    private fun showPits(pits: List<PitEntity>) {
        val pitCount = pits.size
        // random slots for the pits among the miner views
        val minerIndices = AppUtils.shuffleIndices(maxVisiblePits)
        for (i in 0 until pitCount) {
            val pitView = textViewMiners[minerIndices[i]]
            val pit = pits[i]
            pitView.visibility = View.VISIBLE
            pitView.text = AppUtils.formatEightDecimals(pit.lsc.toDouble())
            val translateAnimation = TranslateAnimation(0f, 0f, 0f, -20f)
            // nextInt(3) yields 0 to 2, so each pit bobs with a 3, 4 or 5 s period, keeping
            // neighbouring pits out of step.
            translateAnimation.duration = 3000 + (Random().nextInt(3) * 1000).toLong()
            translateAnimation.repeatCount = Animation.INFINITE
            translateAnimation.repeatMode = Animation.REVERSE

            // Grows from zero to full size around the view's bottom centre, once over 3 s, while
            // the bob keeps repeating.
            val scaleAnimation = ScaleAnimation(
                0f,
                1f,
                0f,
                1f,
                ScaleAnimation.RELATIVE_TO_SELF,
                0.5f,
                ScaleAnimation.RELATIVE_TO_SELF,
                1f
            )
            scaleAnimation.duration = 3000L
            scaleAnimation.repeatCount = 0
            // Passing true makes both animations share the set's interpolator.
            val animationSet = AnimationSet(true)
            animationSet.addAnimation(scaleAnimation)
            animationSet.addAnimation(translateAnimation)
            pitView.startAnimation(animationSet)

            // The listener captures this pit's id and amount; the presenter is expected to answer
            // through showTip with the same view.
            pitView.setOnClickListener {
                pitPresenter.submitPit(it, pit.id, pit.lsc)
            }
        }
    }

    override fun showItems(pits: List<PitEntity>) {
        // A new list starts a fresh collection round, so earlier taps do not count toward the
        // reload.
        collectedCount = 0 // reset collect count
        this.pits.clear()
        // On an empty list, slots still visible from an earlier round are left as they are.
        if (!pits.isEmpty()) {
            this.pits.addAll(pits)
            if (pits.size <= maxVisiblePits) {
                showPits(pits)
            } else {
                // With 12 pits, only the first 8 are shown; the other 4 wait for the reload in
                // showTip.
                showPits(pits.subList(0, maxVisiblePits))
            }
        }
    }

    override fun showTip(pitView: View, lsc: String) {
        SoundHelper.instance.playSound(R.raw.coins_few_02)
        pitView.clearAnimation()
        pitView.visibility = View.INVISIBLE
        // MathContext(16) rounds the sum to 16 significant digits.
        val lscSum: BigDecimal = totalLsc.add(BigDecimal(lsc), MathContext(16))
        requireView().findViewById<TextView>(R.id.tv_ls).text =
            String.format(getString(R.string.ls_count), lscSum.toString())
        totalLsc = lscSum
        collectedCount++
        if (collectedCount == maxVisiblePits && pits.size > maxVisiblePits) {
            pitPresenter.loadPitList()
        }
    }

    override fun onDestroy() {
        // Sound resources are freed only when the fragment itself is destroyed, not when its view
        // is.
        SoundHelper.instance.release()
        super.onDestroy()
    }
}

/*
 * Pages two account cards: position 0 shows the trans balances and position 1 shows the main
 * balances of one WalletEntity. instantiateItem inflates and adds each page and returns the view
 * as its own key. destroyItem removes that view, and isViewFromObject matches a view against its
 * key by equality. With a null account both pages show zero placeholders. Tapping a page's
 * transaction icon calls the listener stored through setTransferListener with that page's
 * position. The listener is read at tap time, so it can be set after the pages exist.
 */
package com.welderia.lscplanet.adapter

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.welderia.lscplanet.R
import com.welderia.lscplanet.entity.WalletEntity
import com.welderia.lscplanet.helper.AppUtils

class WalletAdapter(private val account: WalletEntity?) : PagerAdapter() {

    /**
     * The inherited result is POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild pages
     * already shown. Since account is fixed at construction, new wallet data needs a new adapter.
     */
    override fun getItemPosition(`object`: Any): Int {
        return super.getItemPosition(`object`)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return `object` == view
    }

    /**
     * The count stays at two even when account is null, because the null branch also fills both
     * pages.
     */
    override fun getCount(): Int {
        return 2
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The view is inflated without attaching and then added to the container by hand, so it is
        // added exactly once.
        val view = LayoutInflater.from(container.context).inflate(R.layout.layout_account_item, container, false)
        container.addView(view)
        val tvMaster = view.findViewById<TextView>(R.id.tv_master)
        val tvEth = view.findViewById<TextView>(R.id.tv_eth)
        val tvFreeze = view.findViewById<TextView>(R.id.tv_freeze)
        val ivTransaction = view.findViewById<ImageView>(R.id.iv_transaction)
        // Each page's lambda captures its own position. The safe call means a tap does nothing
        // until a listener has been set.
        ivTransaction.setOnClickListener { transferListener?.invoke(position) }
        if (account != null) {
            when (position) {
                0 -> {
                    val accountString = container.context.getString(R.string.tran_account_string)
                    // The span colours the title from index 4 to its end in G at size 14. The main
                    // page below starts at index 3 instead.
                    tvMaster.text = AppUtils.colorSizeSpan(accountString, 4, accountString.length, R.color.G, 14)
                    // The frozen amount is unableEth multiplied by rate.eth and shown with two
                    // decimals.
                    tvFreeze.text = String.format(container.context.getString(R.string.freeze_assets), AppUtils.formatTwoDecimals(account.trans.unableEth * account.rate.eth))
                    // ETH balance plus the LSC balance converted at the current rates
                    val price = account.trans.eth + account.trans.lsc * account.rate.lsc / account.rate.eth
                    // Example: eth 1, lsc 100, rate.lsc 0.5, rate.eth 2000 gives 1 + 100 * 0.5 /
                    // 2000 = 1.025 ETH, shown next to 2050.
                    val priceStr = String.format(container.context.getString(R.string.about_money), AppUtils.formatEightDecimals(price), AppUtils.formatTwoDecimals(price * account.rate.eth))
                    // Bold, white, size-24 styling covers the text from the start up to the "≈"
                    // sign, which is the ETH figure.
                    tvEth.text = AppUtils.boldColorSizeSpan(priceStr, 0, priceStr.indexOf("≈"), R.color.W, 24)
                }
                1 -> {
                    val accountString = container.context.getString(R.string.master_account_string)
                    tvMaster.text = AppUtils.colorSizeSpan(accountString, 3, accountString.length, R.color.G, 14)
                    // Same layout as page 0, but every figure comes from account.main instead of
                    // account.trans.
                    tvFreeze.text = String.format(container.context.getString(R.string.freeze_assets), AppUtils.formatTwoDecimals(account.main.unableEth * account.rate.eth))
                    // ETH balance plus the LSC balance converted at the current rates
                    val price = account.main.eth + account.main.lsc * account.rate.lsc / account.rate.eth
                    // The same conversion as page 0. For example, eth 2, lsc 0 and rate.eth 1000
                    // give 2 ETH, shown next to 2000.00.
                    val priceStr = String.format(container.context.getString(R.string.about_money), AppUtils.formatEightDecimals(price), AppUtils.formatTwoDecimals(price * account.rate.eth))
                    tvEth.text = AppUtils.boldColorSizeSpan(priceStr, 0, priceStr.indexOf("≈"), R.color.W, 24)
                }
            }
        } else {
            when (position) {
                0 -> {
                    val accountString = container.context.getString(R.string.tran_account_string)
                    tvMaster.text = AppUtils.colorSizeSpan(accountString, 4, accountString.length, R.color.G, 14)
                    tvFreeze.text = String.format(container.context.getString(R.string.freeze_assets), "0.00")
                    val priceStr = String.format(container.context.getString(R.string.about_money), "0.00000000", "0.00")
                    tvEth.text = AppUtils.boldColorSizeSpan(priceStr, 0, priceStr.indexOf("≈"), R.color.W, 24)
                }
                1 -> {
                    val accountString = container.context.getString(R.string.master_account_string)
                    tvMaster.text = AppUtils.colorSizeSpan(accountString, 3, accountString.length, R.color.G, 14)
                    tvFreeze.text = String.format(container.context.getString(R.string.freeze_assets), "0.00")
                    val priceStr = String.format(container.context.getString(R.string.about_money), "0.00000000", "0.00")
                    tvEth.text = AppUtils.boldColorSizeSpan(priceStr, 0, priceStr.indexOf("≈"), R.color.W, 24)
                }
            }
        }
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The object is the view returned by instantiateItem, so casting it back to View removes
        // that page.
        container.removeView(`object` as View)
    }

    /**
     * Starts as null. Icon taps before a listener is set are ignored.
     */
    private var transferListener: ((Int) -> Unit)? = null

    /**
     * Replaces any listener set before. Only the most recent one receives positions.
     */
    fun setTransferListener(transfer: ((Int) -> Unit)) {
        this.transferListener = transfer
    }
}

/*
 * Binds each RecordEntity into a list row with its amount, status label, status colour and
 * formatted date, and convert hands every row to bindRecord. The signed flag picks one of two
 * schemes. Signed rows put "+" before positive amounts and treat status 3 as complete. Unsigned
 * rows put the unit string before every amount and treat status 2 as complete.
 */
package com.welderia.lscplanet.adapter

import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.LSViewHolder
import com.welderia.lscplanet.entity.RecordEntity
import com.welderia.lscplanet.helper.AppUtils

class RecordAdapter(private val signed: Boolean, private val unit: String) :
        BaseQuickAdapter<RecordEntity, LSViewHolder>(R.layout.layout_record_item) {

    override fun convert(helper: LSViewHolder, item: RecordEntity) {
        bindRecord(helper, item)
    }

    protected fun bindRecord(helper: LSViewHolder, item: RecordEntity) {
        // The prefix comes first and the amount, formatted to eight decimals, second. For example,
        // unsigned with unit "$" and amount 5 gives "$" followed by the formatted 5. A signed zero
        // or negative amount gets no "+".
        helper.setText(R.id.tv_numbers, String.format("%s%s", if (signed) {
            if (item.amount > 0) "+" else ""
        } else {
            unit
        }, AppUtils.formatEightDecimals(item.amount)))
                .setText(R.id.tv_status, if (signed) {
                    // Status 0 means refused. Any status not listed falls back to under review, so
                    // status 2 reads as under review in signed mode.
                    when (item.status) {
                        1 -> R.string.under_review
                        3 -> R.string.complete_no_space
                        0 -> R.string.refuse
                        else -> R.string.under_review
                    }
                } else {
                    when (item.status) {
                        1 -> R.string.under_review
                        2 -> R.string.complete_no_space
                        0 -> R.string.refuse
                        else -> R.string.under_review
                    }
                })
                .setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, if (signed) {
                    // The colour uses the same split as the label: the complete status gets V, 0
                    // gets G, and any other status gets P.
                    when (item.status) {
                        3 -> R.color.V
                        0 -> R.color.G
                        else -> R.color.P
                    }
                } else {
                    when (item.status) {
                        2 -> R.color.V
                        0 -> R.color.G
                        else -> R.color.P
                    }
                }))
                .setText(R.id.tv_date, AppUtils.formatTime(item.createdAt))
    }
}

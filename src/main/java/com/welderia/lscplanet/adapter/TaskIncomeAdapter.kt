/*
 * Binds each IncomeEntity into an income row with its name, its createdAt text and its lsc amount.
 * The amount is formatted to eight decimals and shown with a "+" in front and " LSC" after it.
 */
package com.welderia.lscplanet.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.LSViewHolder
import com.welderia.lscplanet.entity.IncomeEntity
import com.welderia.lscplanet.helper.AppUtils

class TaskIncomeAdapter : BaseQuickAdapter<IncomeEntity, LSViewHolder>(R.layout.layout_task_income_item) {

    override fun convert(helper: LSViewHolder, item: IncomeEntity) {
        bindIncome(helper, item)
    }

    protected fun bindIncome(helper: LSViewHolder, item: IncomeEntity) {
        // createdAt is set as it stands, with no time formatting, unlike RecordAdapter's date.
        helper.setText(R.id.tv_income_title, item.name)
                .setText(R.id.tv_income_time, item.createdAt)
                .setText(R.id.tv_income, String.format("+%s LSC", AppUtils.formatEightDecimals(item.lsc)))
    }
}

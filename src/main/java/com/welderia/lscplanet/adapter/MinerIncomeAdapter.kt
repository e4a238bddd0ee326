/*
 * Renders one income record per row from IncomeEntity: the name, the code, the LSC amount and an
 * hour count.
 */
package com.welderia.lscplanet.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.LSViewHolder
import com.welderia.lscplanet.entity.IncomeEntity
import com.welderia.lscplanet.helper.AppUtils

/**
 * 矿机收益列表
 */
class MinerIncomeAdapter : BaseQuickAdapter<IncomeEntity, LSViewHolder>(R.layout.layout_miner_income_item) {

    override fun convert(helper: LSViewHolder, item: IncomeEntity) {
        // The amount goes through formatEightDecimals and gets a "+" prefix and an " LSC" suffix.
        // The time gets an "h" suffix, so time 5 shows as "5h".
        helper.setText(R.id.tv_name, item.name)
                .setText(R.id.tv_no, item.code)
                .setText(R.id.tv_income, String.format("+%s LSC", AppUtils.instance.formatEightDecimals(item.lsc)))
                .setText(R.id.tv_time, String.format("%sh", item.time))
    }
}

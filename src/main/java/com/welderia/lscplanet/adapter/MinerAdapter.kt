/*
 * Binds each MinerEntity to a miner-for-sale row. String resources format the remaining count,
 * power, life and the combined ETH/LSC price. tv_buy is registered as a child click, so buy taps
 * reach the host through the adapter's child-click listener.
 */
package com.welderia.lscplanet.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.LSViewHolder
import com.welderia.lscplanet.entity.MinerEntity
import com.welderia.lscplanet.helper.AppUtils

/**
 * 购买矿机的适配器
 */
class MinerAdapter : BaseQuickAdapter<MinerEntity, LSViewHolder>(R.layout.layout_miner_item) {

    override fun convert(helper: LSViewHolder, item: MinerEntity) {
        val surplus = String.format(mContext.getString(R.string.miner_count_format), item.surplusNumber)

        // The styled span assumes the formatted count ends with the number plus one trailing
        // character. For example, with length 10 and surplusNumber 12, the start is 10-1-2=7 and
        // the end is 9, so "12" is drawn in color P at size 18. A count of zero changes only the
        // button background; the click listener is still added.
        helper.setImage(R.id.iv_photo, item.image)
                .setStyledText(R.id.tv_count, surplus, surplus.length - 1 - item.surplusNumber.toString().length, surplus.length - 1,
                        R.color.P, 18)
                .setBackgroundRes(R.id.tv_buy, if (item.surplusNumber == 0) R.drawable.shape_task_diable else R.drawable.shape_buy)
                .setText(R.id.tv_name, item.name)
                .setText(R.id.tv_power, String.format(mContext.getString(R.string.power_format_1), item.profit))
                .setText(R.id.tv_runtime, String.format(mContext.getString(R.string.runtime_format), item.life))
                .setText(R.id.tv_price, String.format(mContext.getString(R.string.sale_price_format),
                        AppUtils.instance.formatThreeDecimals(item.eth) + "ETH/" + AppUtils.instance.formatThreeDecimals(item.lsc) + "LSC"))
                .addOnClickListener(R.id.tv_buy)
    }
}

/*
 * Binds each owned miner (MyMinerEntity) to a row. It styles the remaining runtime and then picks
 * the status text and button look from item.open.
 */
package com.welderia.lscplanet.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.LSViewHolder
import com.welderia.lscplanet.entity.MyMinerEntity

/**
 * 我的矿机列表
 */
class MyMinerAdapter : BaseQuickAdapter<MyMinerEntity, LSViewHolder>(R.layout.layout_miner_item_1) {

    override fun convert(helper: LSViewHolder, item: MyMinerEntity) {
        val runtime = String.format(mContext.getString(R.string.runtime_surplus), item.time)

        // The span assumes two characters after the number. For example, with length 8 and time
        // 36, the start is 8-2-2=4 and the end is 6. In this layout tv_power holds the serial
        // number and tv_runtime holds the power count.
        helper.setImage(R.id.iv_photo, item.image)
                .setStyledText(R.id.tv_count, runtime, runtime.length - 2 - item.time.toString().length, runtime.length - 2,
                        R.color.P, 18)
                .setText(R.id.tv_name, item.name)
                .setText(R.id.tv_power, String.format(mContext.getString(R.string.serial_number), item.code))
                .setText(R.id.tv_runtime, String.format(mContext.getString(R.string.power_count_new), item.profit))
                .addOnClickListener(R.id.tv_buy)
        // Any open value other than 1 counts as not working. Both branches set the status,
        // background and button text, so a recycled row never keeps the previous item's state.
        if (item.open != 1) {
            helper.setText(R.id.tv_price, String.format(mContext.getString(R.string.miner_status), mContext.getString(R.string.not_working)))
                    .setBackgroundRes(R.id.tv_buy, R.drawable.shape_buy)
                    .setText(R.id.tv_buy, R.string.click_to_run)
        } else {
            // A working miner gets the working background and the view-run label, while the
            // not-working branch shows click-to-run.
            helper.setText(R.id.tv_price, String.format(mContext.getString(R.string.miner_status), mContext.getString(R.string.working)))
                    .setBackgroundRes(R.id.tv_buy, R.drawable.shape_working)
                    .setText(R.id.tv_buy, R.string.view_run)
        }
    }
}

/*
 * Renders one ranking row per RankEntity. Positions 1 to 3 get medal images, and the other rows
 * get a text number. The constructor flag chooses which profit field is shown.
 */
package com.welderia.lscplanet.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.LSViewHolder
import com.welderia.lscplanet.entity.RankEntity
import com.welderia.lscplanet.helper.AppUtils

/**
 * 排行榜
 */
class RankAdapter(private val useFormatting: Boolean) : BaseQuickAdapter<RankEntity, LSViewHolder>(R.layout.layout_rank) {

    override fun convert(helper: LSViewHolder, item: RankEntity) {
        // This switches on the raw adapter position, not a rank field. Position 0 falls to the
        // else branch and shows "0".
        when (helper.adapterPosition) {
            // Cases 1 to 3 show the image view and hide the text label. The else branch reverses
            // both.
            1 -> helper.setVisible(R.id.iv_rank, true)
                    .setImageResource(R.id.iv_rank, R.mipmap.home_top1)
                    .setGone(R.id.tv_rank, false)
                    .setGone(R.id.iv_rank, true)
            2 -> helper.setVisible(R.id.iv_rank, true)
                    .setImageResource(R.id.iv_rank, R.mipmap.hong_top2)
                    .setGone(R.id.tv_rank, false)
                    .setGone(R.id.iv_rank, true)
            3 -> helper.setVisible(R.id.iv_rank, true)
                    .setImageResource(R.id.iv_rank, R.mipmap.home_top3)
                    .setGone(R.id.tv_rank, false)
                    .setGone(R.id.iv_rank, true)
            else -> helper.setGone(R.id.iv_rank, false)
                    .setGone(R.id.tv_rank, true)
                    .setText(R.id.tv_rank, helper.adapterPosition.toString())
        }

        // With useFormatting, lsc is shown with two decimals. Without it, the profit value is
        // shown as it is.
        helper.setAvatar(R.id.iv_avatar, item.thumb)
                .setText(R.id.tv_nick, item.nickName)
                .setText(R.id.tv_profit, if (useFormatting) AppUtils.instance.formatTwoDecimals(item.lsc) else item.profit)
    }
}

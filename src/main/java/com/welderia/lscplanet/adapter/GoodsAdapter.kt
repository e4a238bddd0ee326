/*
 * Binds each GoodsEntity to one goods row by filling an avatar, a photo and four text views
 * straight from the item's fields, with no click listeners or state of its own.
 */
package com.welderia.lscplanet.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.LSViewHolder
import com.welderia.lscplanet.entity.GoodsEntity

/**
 * 电商的商品列表
 */
class GoodsAdapter : BaseQuickAdapter<GoodsEntity, LSViewHolder>(R.layout.layout_goods_item) {

    override fun convert(helper: LSViewHolder, item: GoodsEntity) {
        // Price and like go to setText as they are, with no number formatting, unlike the miner
        // adapters.
        helper.setAvatarRes(R.id.iv_avatar, item.avatar)
                .setImageRes(R.id.iv_photo, item.photo)
                .setText(R.id.tv_intro, item.title)
                .setText(R.id.tv_nick, item.nick)
                .setText(R.id.tv_price, item.price)
                .setText(R.id.tv_like, item.like)
    }
}

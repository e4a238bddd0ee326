/*
 * Binds each TaskEntity into a task row. Status 1 marks a task as active and picks the coloured
 * icon, W text colour, a profit text and the buy background. Any other status picks the gray icon,
 * G colour, the come-soon text and the disabled background. The finish flag, checked apart from
 * status, decides whether the completed label or the plus label is shown.
 */
package com.welderia.lscplanet.adapter

import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.LSViewHolder
import com.welderia.lscplanet.entity.TaskEntity

class TaskAdapter : BaseQuickAdapter<TaskEntity, LSViewHolder>(R.layout.layout_task_item) {

    override fun convert(helper: LSViewHolder, item: TaskEntity) {
        bindTask(helper, item)
    }

    protected fun bindTask(helper: LSViewHolder, item: TaskEntity) {
        helper.setImage(R.id.iv_task, if (item.status == 1) item.icon else item.grayIcon)
                .setText(R.id.tv_name, item.name)
                .setTextColor(R.id.tv_name, ContextCompat.getColor(mContext, if (item.status == 1) R.color.W else R.color.G))
                .setText(R.id.tv_desc, item.content)
                .setTextColor(R.id.tv_plus, ContextCompat.getColor(mContext, if (item.status == 1) R.color.W else R.color.G))
                .setText(R.id.tv_plus, if (item.status == 1) {
                    // grow_power is used as a format string and filled with the task's profit.
                    String.format(mContext.getString(R.string.grow_power), item.profit)
                } else {
                    mContext.getString(R.string.come_soon)
                })
                .setVisible(R.id.tv_completed, item.finish == 1)
                .setVisible(R.id.tv_plus, item.finish != 1)
                .setBackgroundRes(R.id.tv_plus, if (item.status == 1) R.drawable.shape_buy else R.drawable.shape_task_diable)
    }
}

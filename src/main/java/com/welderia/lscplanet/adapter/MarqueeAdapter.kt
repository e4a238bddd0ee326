/*
 * Holds the notice strings and builds one view per notice; it adds no view anywhere itself.
 */
package com.welderia.lscplanet.adapter

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView

/**
 * 公告栏的数据：每条公告生成一个单行 TextView 交给 MarqueeView
 */
class MarqueeAdapter(private val context: Context?) {

    var items: List<String?> = emptyList()

    fun createView(item: String?): View = TextView(context).apply {
        text = item
        setSingleLine()
        // A notice wider than the view is cut with an ellipsis rather than wrapped.
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.CENTER_VERTICAL
    }
}

/*
 * Base activity for list screens. After the layout is set, it has the subclass build its
 * RecyclerView and requires an adapter. If that adapter is a BaseQuickAdapter, it installs an
 * inflated empty-state view on it, then calls onEmptyViewReady. showEmpty and showNetworkError
 * swap the image and text, and a tap calls onRetry only in the network-error state.
 */
package com.welderia.lscplanet.base

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.EmptyViewHost

abstract class BaseListActivity : BaseActivity(), EmptyViewHost {
    private var showingNetworkError = false
    private lateinit var tvEmpty: TextView
    private lateinit var ivEmpty: ImageView
    open fun checkAdapter() {
        EmptyViewHost.EmptyViewHelper.checkAdapter(this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so the layout is already set and getRecyclerView can reach
        // its view.
        initRecyclerView()
        checkAdapter()

        val emptyView = layoutInflater.inflate(R.layout.layout_empty, getRecyclerView().parent as ViewGroup, false)

        tvEmpty = emptyView.findViewById(R.id.tv_empty)
        ivEmpty = emptyView.findViewById(R.id.iv_empty)
        // With any other adapter, tvEmpty and ivEmpty still point into the inflated view, so the
        // show methods update a view that is never displayed.
        if (getRecyclerView().adapter is BaseQuickAdapter<*, *>) {
            //        " setting empty view only works when the RecyclerView adapter is an instance of BaseQuickAdapter "
            emptyView.setOnClickListener { if (showingNetworkError) onRetry() }
            val baseQuickAdapter = getRecyclerView().adapter as BaseQuickAdapter<*, *>
            baseQuickAdapter.emptyView = emptyView
        }
        onEmptyViewReady()
    }

    protected fun showEmpty() {
        showingNetworkError = false
        setEmptyImageAndText(R.mipmap.list, R.string.nothing)
    }

    /**
     *  empty quick adapter  network error: a tap on the empty view then calls onRetry
     */
    protected fun showNetworkError() {
        showingNetworkError = true
        setEmptyImageAndText(R.mipmap.internet, R.string.network_exception_click_to_retry)
    }

    private fun setEmptyImageAndText(drawableId: Int, stringId: Int) {
        ivEmpty.setImageResource(drawableId)
        tvEmpty.setText(stringId)
    }

}

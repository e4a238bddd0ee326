/*
 * List fragment built on LazyLoadFragment. In initData it has the subclass set up its
 * RecyclerView, requires an adapter, and installs an inflated empty-state layout on that adapter,
 * which must be a BaseQuickAdapter. The show methods then swap the empty view's image, text and
 * image visibility. A tap on the empty view calls onRetry only after showNetworkError. It also
 * overrides findChildView with its own root-view lookup cache, which onDestroyView clears.
 */
package com.welderia.lscplanet.base

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.EmptyViewHost
import java.util.HashMap

abstract class BaseLazyListFragment : LazyLoadFragment(), EmptyViewHost {
    private var showingNetworkError = false

    private lateinit var tvEmpty: TextView
    private lateinit var ivEmpty: ImageView
    private lateinit var baseQuickAdapter: BaseQuickAdapter<*, *>

    open fun checkAdapter() {
        EmptyViewHost.EmptyViewHelper.checkAdapter(this)
    }

    override fun initData() {

        initRecyclerView()
        // initRecyclerView must attach an adapter first: checkAdapter throws NullPointerException
        // otherwise, and the cast below fails unless the adapter is a BaseQuickAdapter.
        checkAdapter()
        // Inflated against the RecyclerView's parent to get layout params, but not attached to it.
        val emptyView = layoutInflater.inflate(R.layout.layout_empty, getRecyclerView().parent as ViewGroup, false)
        tvEmpty = emptyView.findViewById(R.id.tv_empty)
        ivEmpty = emptyView.findViewById(R.id.iv_empty)
        baseQuickAdapter = getRecyclerView().adapter as BaseQuickAdapter<*, *>
        // The flag is read at tap time, so the latest show call decides whether a tap retries.
        emptyView.setOnClickListener { if (showingNetworkError) onRetry()
        }
        baseQuickAdapter.emptyView = emptyView
    }

    protected fun showEmpty() {
        showingNetworkError = false
        ivEmpty.visibility = View.VISIBLE
        setEmptyImageAndText(R.mipmap.list,R.string.nothing)
    }

    /**
     *  empty quick adapter  no data, only show text "no data"
     */
    protected fun showEmptyHidden() {
        showingNetworkError = false
        // Hidden until showEmpty or showNetworkError shows it again.
        ivEmpty.visibility = View.INVISIBLE
        setEmptyImageAndText(R.mipmap.list, R.string.nothing)
    }
    protected fun showNoMinerYet() {
        showingNetworkError = false
        // Uses the same hidden image as showEmptyHidden, but with the no-miner text.
        ivEmpty.visibility = View.INVISIBLE
        setEmptyImageAndText(R.mipmap.list, R.string.no_miner_yet)
    }

    private fun setEmptyImageAndText(drawableId: Int, stringId: Int) {
        ivEmpty.setImageResource(drawableId)
        tvEmpty.setText(stringId)
    }

    /**
     *  empty quick adapter  network error
     */
    protected fun showNetworkError() {
        showingNetworkError = true
        ivEmpty.visibility = View.VISIBLE
        setEmptyImageAndText(R.mipmap.internet, R.string.network_exception_click_to_retry)

    }

    private var viewCache: HashMap<Int, View?>? = null

    override fun onEmptyViewReady() {

    }

    override fun findChildView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val rootView = this.view ?: return null
            view = rootView.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}

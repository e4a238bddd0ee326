/*
 * Base list fragment that builds its empty-state view in onActivityCreated, once the fragment's
 * view exists. The subclass sets up its RecyclerView and an adapter is required. A
 * BaseQuickAdapter then gets the inflated empty layout before onEmptyViewReady runs. showEmpty and
 * showNetworkError give the image a 100dp top margin and swap its picture and text; a tap retries
 * only in the network-error state.
 */
package com.welderia.lscplanet.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welderia.lscplanet.R
import com.welderia.lscplanet.animation.EmptyViewHost
import com.welderia.lscplanet.helper.AppUtils
import java.util.HashMap

abstract class BaseListFragment : BaseFragment(),EmptyViewHost{
    private var showingNetworkError = false

    private lateinit var tvEmpty:TextView
    private lateinit var ivEmpty:ImageView
    open fun checkAdapter() {
        EmptyViewHost.EmptyViewHelper.checkAdapter(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initRecyclerView()
        checkAdapter()
        // Inflated against the RecyclerView's parent for layout params but not attached; a parent
        // that is null or not a ViewGroup fails the cast.
        val emptyView = layoutInflater.inflate(R.layout.layout_empty,getRecyclerView().parent as ViewGroup,false)
        tvEmpty = emptyView.findViewById(R.id.tv_empty)
        ivEmpty = emptyView.findViewById(R.id.iv_empty)
        if(getRecyclerView().adapter is BaseQuickAdapter<*,*>){
            emptyView.setOnClickListener {  if(showingNetworkError) onRetry()}
            val baseQuickAdapter = getRecyclerView().adapter as BaseQuickAdapter<*,*>
            baseQuickAdapter.emptyView = emptyView
        }
        onEmptyViewReady()

    }
    protected fun showEmpty() {
        showingNetworkError = false
        // New WRAP_CONTENT params with a 100dp top margin replace whatever the layout file gave
        // the image.
        ivEmpty.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = AppUtils.instance.dpToPx(100f) }
        setEmptyImageAndText(R.mipmap.list,R.string.nothing)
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
        // Repeats showEmpty's margin setup, so both states place the image the same way.
        ivEmpty.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = AppUtils.instance.dpToPx(100f) }
        setEmptyImageAndText(R.mipmap.internet, R.string.network_exception_click_to_retry)

    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Keeps a private map in place of BaseFragment's. BaseFragment's onDestroyView calls
     * clearViewCache, which dispatches to this class's override.
     */
    override fun findCachedView(id: Int): View? {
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

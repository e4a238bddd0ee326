/*
 * Base fragment that shows progress through a lazily created LoadingDialog on the child fragment
 * manager. It reports page start and end to StatsTracker, keyed by the context's toString. It
 * caches findViewById lookups on the root view and empties the cache in onDestroyView.
 */
package com.welderia.lscplanet.base

import android.view.View
import com.welderia.library.ui.SupportFragment
import com.welderia.lscplanet.helper.StatsTracker
import com.welderia.lscplanet.widget.dialog.LoadingDialog
import java.util.HashMap

abstract class BaseFragment : SupportFragment() {


    override fun hideProgress() {
        loadingDialog.dismissDialog()
    }

    override fun showProgress() {
        loadingDialog.showDialog(childFragmentManager)
    }

    override fun onResume() {
        super.onResume()
        // Needs an attached context; context!! throws if the fragment has none.
        StatsTracker.instance.trackPageStart(
                this.context!!, this.context!!.toString()
        )

    }

    override fun onPause() {
        super.onPause()
        StatsTracker.instance.trackPageEnd(this.context!!, this.context!!.toString())
    }

    private val loadingDialog by lazy { LoadingDialog() }

    private var viewCache: HashMap<Int, View?>? = null

    open fun findCachedView(id: Int): View? {

        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            // Before the view exists or after it is destroyed, this returns null without caching
            // anything.
            val rootView = this.view ?: return null
            view = rootView.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }


}

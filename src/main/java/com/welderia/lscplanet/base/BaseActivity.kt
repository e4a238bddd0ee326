/*
 * Base activity that sets the layout from getLayoutId, locks portrait orientation, reports resume
 * and pause to StatsTracker, and shows progress through a lazily created LoadingDialog. It keeps
 * the font scale at the default by resetting the configuration whenever getResources sees another
 * scale. It also memoizes findViewById results in a map that is created on first use.
 */
package com.welderia.lscplanet.base

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import com.welderia.library.ui.SupportActivity
import com.welderia.lscplanet.helper.StatsTracker
import com.welderia.lscplanet.widget.dialog.LoadingDialog
import java.util.HashMap

abstract class BaseActivity : SupportActivity() {

    private val loadingDialog by lazy { LoadingDialog() }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun isFullScreen() = true

    //是否全屏

    override fun hideProgress() {
        loadingDialog.dismissDialog()
    }

    override fun showProgress() {
        loadingDialog.showDialog(supportFragmentManager)
    }


    override fun onResume() {

        super.onResume()
        StatsTracker.instance.trackResume(this)
    }

    override fun onPause() {
        super.onPause()
        StatsTracker.instance.trackPause(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Reading resources here runs the font-scale reset in getResources before the superclass
        // handles the new configuration.
        if (newConfig.fontScale != 1f) {
            resources// 非默认值
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun getResources(): Resources {
        val res = super.getResources()
        if (res.configuration.fontScale != 1f) {
            //非默认值
            val newConfig = Configuration()
            newConfig.setToDefaults()//设置默认
            // Example: a system font scale of 1.3 is replaced by the default of 1, so sp text
            // sizes stay unscaled.
            res.updateConfiguration(newConfig, res.displayMetrics)
        }
        return res
    }


    private var viewCache: HashMap<Int, View?>? = null

    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A lookup that finds nothing is stored as null and searched again on the next call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }


}

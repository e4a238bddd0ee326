/*
 * Shows web content whose toolbar title and content come from intent extras set by the two
 * launchers. openUrl sets type 0, so the "url" extra is loaded as an address under a transparent
 * toolbar. openHtml sets type 1, so the same extra is treated as an HTML string and rendered in a
 * container placed below the toolbar.
 */
package com.welderia.lscplanet.main

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.welderia.lscplanet.R
import com.welderia.lscplanet.base.BaseWebActivity
import kotlinx.android.synthetic.main.activity_web.*
import org.jetbrains.anko.backgroundColor

class WebActivity : BaseWebActivity() {
    companion object WebLauncher {
        fun openUrl(context: Context, title: String, url: String) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            intent.putExtra("type", 0)
            context.startActivity(intent)
        }

        fun openHtml(context: Context, title: String, url: String) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            intent.putExtra("type", 1)
            context.startActivity(intent)
        }
    }

    private val loadType by lazy {
        // Defaults to -1 when the extra is absent, which matches neither branch in onCreate, so
        // nothing is loaded.
        intent.getIntExtra("type", -1)
    }

    override fun getWebContainer(): ViewGroup = layout_web_container

    override fun getLayoutId() = R.layout.activity_web

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setText(intent.getStringExtra("title"))
        // The toolbar's navigation button goes through goBackOrFinish instead of finishing
        // directly.
        toolbar.setNavigationOnClickListener { goBackOrFinish() }
        when (loadType) {
            0 -> {
                toolbar.backgroundColor = Color.TRANSPARENT
                html5WebView.loadUrl(intent.getStringExtra("url"))
            }
            1 -> {
                // The container sits below the toolbar for HTML content.
                val param = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                param.addRule(RelativeLayout.BELOW, R.id.toolbar)
                layout_web_container.layoutParams = param
                // The extra is rendered as text/html in UTF-8, with null passed for both the base
                // URL and the history URL.
                html5WebView.loadDataWithBaseURL(null, intent.getStringExtra("url"), "text/html", "UTF-8", null)
            }
        }
    }
}

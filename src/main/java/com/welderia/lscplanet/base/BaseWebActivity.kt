/*
 * Embeds an Html5WebView in a container the subclass supplies, registers the activity as its
 * WebViewDelegate with empty callbacks for subclasses to override, and ties the WebView to the
 * activity lifecycle. The back key first walks the page history and finishes the activity only
 * when there is none left. getWebContainer is called in onCreate and again in onDestroy, so both
 * calls must return the ViewGroup that holds the WebView.
 */
package com.welderia.lscplanet.base

import android.net.http.SslError
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.welderia.lscplanet.R
import com.welderia.lscplanet.widget.html.Html5WebView
import com.welderia.lscplanet.widget.html.WebViewDelegate

abstract class BaseWebActivity : BaseActivity(), WebViewDelegate {

    /**
     * Assigned in onCreate; because the property is lateinit, any access before that throws.
     */
    protected lateinit var html5WebView: Html5WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        html5WebView = Html5WebView(this)
        // Runs right after super.onCreate, so the subclass's container must already exist at that
        // point.
        attachWebView()
        html5WebView.setBackgroundColor(ContextCompat.getColor(this, R.color.window_color))
        html5WebView.setWebViewDelegate(this)
    }

    private fun attachWebView() {
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        val container = getWebContainer()
        container.addView(html5WebView, layoutParams)
    }


    protected abstract fun getWebContainer(): ViewGroup




    override fun onPageFinished(view: WebView, url: String) {

    }

    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {

    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {

    }

    override fun onPageStarted(view: WebView, url: String) {

    }

    override fun onHideCustomView() {

    }

    override fun onReceivedTitle(view: WebView, title: String) {

    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {

    }

    /**
     * Aborts the load on any certificate error instead of proceeding.
     */
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        handler.cancel()
    }

    override fun onWebScrolled(l: Int, t: Int) {

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when {
            // Only the ACTION_DOWN event of the back key is intercepted; every other key goes to
            // the superclass.
            event.action == KeyEvent.ACTION_DOWN -> when (keyCode) {
                KeyEvent.KEYCODE_BACK -> return goBackOrFinish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 点击返回上一页面而不是退出浏览器
     */
    protected fun goBackOrFinish(): Boolean {
        return if (html5WebView.canGoBack()) {
            html5WebView.goBack()
            true
        } else {
            finish()
            false
        }
    }

    override fun onPause() {
        super.onPause()
        html5WebView.onPause()
        // pauseTimers affects every WebView in the process, not only this one; onResume undoes it
        // with resumeTimers.
        html5WebView.pauseTimers()
    }

    public override fun onResume() {
        super.onResume()
        html5WebView.onResume()
        html5WebView.resumeTimers()
    }

    override fun onDestroy() {
        // Blanks the page and history, then removes the view from its parent before calling
        // destroy, since destroy is meant for a WebView that is no longer attached.
        html5WebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        html5WebView.clearHistory()
        val container = getWebContainer()
        container.removeView(html5WebView)
        html5WebView.destroy()
        super.onDestroy()
    }

}

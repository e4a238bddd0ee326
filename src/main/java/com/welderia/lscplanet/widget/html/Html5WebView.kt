/*
 * Configures a WebView for HTML5 pages and routes its page, progress, title, full-screen and
 * scroll events to a single WebViewDelegate. Both clients are installed in the constructor and
 * read the delegate field at call time. Events are therefore dropped until setWebViewDelegate is
 * called, and after that they reach whichever delegate was set last. Each callback is passed on
 * unchanged, except that the favicon is left out.
 */
package com.welderia.lscplanet.widget.html

import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.util.AttributeSet
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 开启 JavaScript 与 DOM 存储的 WebView，页面在本控件内打开，事件转给 WebViewDelegate
 */
class Html5WebView : WebView {

    /**
     * Null until set; every forwarder uses a safe call, so a missing delegate simply discards the
     * event.
     */
    private var webViewDelegate: WebViewDelegate? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        settings.run {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            // Wide viewport with overview mode lays pages out at their own viewport width and
            // zooms out to fit the view's width.
            useWideViewPort = true
            loadWithOverviewMode = true
        }
        // With a client set, clicked links load inside this view instead of being handed to
        // another app.
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                webViewDelegate?.onPageStarted(view, url)
            }

            override fun onPageFinished(view: WebView, url: String) {
                webViewDelegate?.onPageFinished(view, url)
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                webViewDelegate?.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                webViewDelegate?.onReceivedSslError(view, handler, error)
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                webViewDelegate?.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                webViewDelegate?.onReceivedTitle(view, title)
            }

            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                webViewDelegate?.onShowCustomView(view, callback)
            }

            override fun onHideCustomView() {
                webViewDelegate?.onHideCustomView()
            }
        }
    }

    fun setWebViewDelegate(webViewDelegate: WebViewDelegate) {
        this.webViewDelegate = webViewDelegate
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Reports the new offsets after the view's own scroll handling has run.
        webViewDelegate?.onWebScrolled(l, t)
    }
}

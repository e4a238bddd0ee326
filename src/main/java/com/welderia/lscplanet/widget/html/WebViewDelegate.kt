/*
 * Receives the events Html5WebView forwards, with the original WebView and arguments; every method
 * must be implemented.
 */
package com.welderia.lscplanet.widget.html

import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Html5WebView 把页面与浏览器事件转给宿主
 */
interface WebViewDelegate {
    fun onPageStarted(view: WebView, url: String)

    fun onPageFinished(view: WebView, url: String)

    fun onProgressChanged(view: WebView, newProgress: Int)

    fun onReceivedTitle(view: WebView, title: String)

    fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String)

    /**
     * The implementation decides the load's outcome by calling proceed or cancel on the handler it
     * receives.
     */
    fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError)

    fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback)

    fun onHideCustomView()

    fun onWebScrolled(l: Int, t: Int)
}

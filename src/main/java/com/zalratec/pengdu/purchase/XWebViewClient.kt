/*
 * Intercepts WebView navigation so that non-network URLs and WXH5Pay URLs are handled outside
 * normal page loading. shouldOverrideUrlLoading calls shouldHandle first, and a true result stops
 * the WebView from loading the URL. A WXH5Pay URL creates a handler that stays across calls, so
 * the next network URL is checked as its redirect. jumpToWechatCallback only reaches that handler
 * if it is set before the pay URL arrives.
 */
package com.zalratec.pengdu.purchase

import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.text.TextUtils
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class XWebViewClient : WebViewClient() {

    /**
     * Set by a WXH5Pay URL and cleared by the next network URL.
     */
    private var mWXH5PayHandler: WXH5PayHandler? = null
    var jumpToWechatCallback: (() -> Unit)? = null

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        return (shouldHandle(view, url) || super.shouldOverrideUrlLoading(view, request))
    }

    fun shouldHandle(view: WebView, url: String): Boolean {
        // Empty or unparsable URLs are swallowed instead of being loaded.
        if (TextUtils.isEmpty(url)) {
            return true
        }

        var uri: Uri? = null
        try {
            uri = Uri.parse(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (uri == null) {
            return true
        }

        // Each non-network URL is consumed. It goes to the pay handler if that handler recognizes
        // it, and otherwise to any activity for ACTION_VIEW. A missing activity is only logged.
        if (!URLUtil.isNetworkUrl(url)) {
            if (mWXH5PayHandler != null && mWXH5PayHandler!!.isWXLaunchUrl(url)) {
                mWXH5PayHandler!!.launchWX(view, url)
                return true
            }

            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                view.context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return true
        }
        if (WXH5PayHandler.isWXH5Pay(url)) {
            mWXH5PayHandler = WXH5PayHandler()
            jumpToWechatCallback?.let {
                mWXH5PayHandler!!.jumpToWechatCallback = it
            }
            return mWXH5PayHandler!!.pay(url)
        }

        // Cleared on either branch, so only the first network URL after a pay is tested as the
        // redirect.
        if (mWXH5PayHandler != null) {
            if (mWXH5PayHandler!!.isRedirectUrl(url)) {
                val redirect = mWXH5PayHandler!!.redirect()
                mWXH5PayHandler = null
                return redirect
            } else {
                mWXH5PayHandler = null
            }
        }

        // Ordinary network pages load in the WebView.
        return false
    }


    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        System.out.println("KWO onReceivedSslError")
    }
}

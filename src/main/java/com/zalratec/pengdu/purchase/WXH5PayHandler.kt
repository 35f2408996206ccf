package com.zalratec.pengdu.purchase

import android.content.Intent
import android.net.Uri
import android.webkit.WebView

/**
 * Follows one WeChat H5 payment in a WebView: the checkout page launches WeChat through a
 * weixin:// URL, then redirects at once to the page it returns to, which must wait until the user
 * comes back from WeChat. Nothing here pays or checks a payment.
 */
class WXH5PayHandler {
    var jumpToWechatCallback: (() -> Unit)? = null
    private var redirectUrl: String? = null
    private var launched = false

    /** Remembers where the checkout returns to; false lets the WebView load the checkout itself. */
    fun pay(url: String): Boolean {
        // Uri decodes the parameter. Without a redirect_url, isRedirectUrl is always false.
        redirectUrl = Uri.parse(url).getQueryParameter("redirect_url")
        return false
    }

    fun isWXLaunchUrl(url: String): Boolean = url.startsWith(WX_LAUNCH_PREFIX)

    fun launchWX(view: WebView, url: String) {
        try {
            view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        launched = true
        jumpToWechatCallback?.invoke()
    }

    /**
     * This is an exact string match, so a differently encoded or slash-ended URL won't match.
     */
    fun isRedirectUrl(url: String): Boolean = redirectUrl != null && url == redirectUrl

    /** True keeps the WebView from loading the redirect while the user is still paying in WeChat. */
    fun redirect(): Boolean = launched

    companion object {
        private const val WX_H5_PAY_PREFIX = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb"
        private const val WX_LAUNCH_PREFIX = "weixin://"

        fun isWXH5Pay(url: String): Boolean = url.startsWith(WX_H5_PAY_PREFIX)
    }
}

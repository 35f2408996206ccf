package com.zalratec.pengdu.purchase

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.zalratec.pengdu.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class XWebViewClientTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val view = WebView(activity)
    private val client = XWebViewClient()
    /**
     * redirect_url is percent-encoded; decoded, it equals paid below.
     */
    private val checkout = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1&package=2" +
        "&redirect_url=https%3A%2F%2Fshop.example.com%2Fpaid%3Forder%3D9"
    private val paid = "https://shop.example.com/paid?order=9"

    private fun consumed(url: String): Boolean = client.shouldOverrideUrlLoading(view, object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    /**
     * Takes the oldest started activity off the shadow's queue, or null when none is left.
     */
    private fun opened(): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun otherSchemesAreConsumedAndOpened() {
        assertTrue(consumed(""))
        assertTrue(consumed("market://details?id=x"))
        assertEquals(Intent.ACTION_VIEW, opened()!!.action)
        assertFalse(consumed("https://example.com/"))
    }

    @Test
    fun redirectWaitsWhileWeChatPays() {
        var jumped = false
        client.jumpToWechatCallback = { jumped = true }
        // The checkout page itself loads in the WebView.
        assertFalse(consumed(checkout))
        assertTrue(consumed("weixin://wap/pay?prepayid=wx1"))
        assertEquals(Uri.parse("weixin://wap/pay?prepayid=wx1"), opened()!!.data)
        // Opening the weixin link must also call jumpToWechatCallback.
        assertTrue(jumped)
        assertTrue(consumed(paid))
        // A different URL afterwards loads normally.
        assertFalse(consumed("https://shop.example.com/next"))
    }

    @Test
    fun redirectLoadsWhenWeChatWasNeverLaunched() {
        assertFalse(consumed(checkout))
        // Without a weixin launch, the redirect is not held back.
        assertFalse(consumed(paid))
    }
}

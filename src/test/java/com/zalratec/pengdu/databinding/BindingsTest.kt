/*
 * Inflates each generated view binding through one inflater on an AppCompat-themed context and
 * checks that its fields point at the layout's views. It then gives bind roots that lack a
 * required view and checks that the NullPointerException names the missing ID.
 */
package com.zalratec.pengdu.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat)
    private val inflater = LayoutInflater.from(context)

    @Test
    fun inflateBindsEveryView() {
        // This layout is only checked to inflate without throwing.
        ActivityCaptureBinding.inflate(inflater).root
        FloatingLayoutBinding.inflate(inflater).run {
            assertSame(root, viewContainer)
            // Sets, not lists: only which views are the first two children is checked, not their
            // order.
            assertEquals(setOf(cameraButton, closeButton), setOf(root.getChildAt(0), root.getChildAt(1)))
        }
        ActivityPurchaseConfirmBinding.inflate(inflater).run {
            assertSame(root, purchaseConfirmRoot)
            // The three children may come in any order.
            assertEquals(setOf(purchaseButton, rainbowImageView, thanksTextView), (0..2).map(root::getChildAt).toSet())
        }
        ActivityWebviewBinding.inflate(inflater).run {
            assertSame(root, webviewRoot)
            assertSame(webview, root.getChildAt(0))
        }
        FloatingBinding.inflate(inflater).run {
            assertSame(root, floatingWindow)
            // Here order matters: the action bar comes before the container.
            assertEquals(listOf(floatingWindowActionBar, floatingWindowContainer), (0..1).map(root::getChildAt))
            assertEquals(setOf(btnClose, btnRelocate, btnResize), (0..2).map(floatingWindowActionBar::getChildAt).toSet())
        }
    }

    @Test
    fun bindNamesTheFirstMissingView() {
        val floating = FloatingBinding.inflate(inflater).root
        // Removing the container leaves a real floating layout that lacks only this one view, so
        // bind must name floating_window_container.
        floating.removeView(floating.findViewById(com.zalratec.pengdu.R.id.floating_window_container))
        // Each bare root lacks every view, so the expected ID is the first one that binding looks
        // up; keys use the resource name as it appears in the message.
        val cases = mapOf<String, () -> Unit>(
            "cameraButton" to { FloatingLayoutBinding.bind(ConstraintLayout(context)) },
            "purchaseButton" to { ActivityPurchaseConfirmBinding.bind(LinearLayout(context)) },
            "webview" to { ActivityWebviewBinding.bind(ConstraintLayout(context)) },
            "floating_window_container" to { FloatingBinding.bind(floating) },
        )
        for ((id, bind) in cases) {
            try {
                bind()
                fail("bind found $id")
            } catch (e: NullPointerException) {
                // The message ends with the full resource name, in package:id/name form.
                assertEquals("Missing required view with ID: com.zalratec.pengdu:id/$id", e.message)
            }
        }
    }
}

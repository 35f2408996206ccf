/*
 * Hosts Compose content in a window added straight to the WindowManager as an application overlay,
 * where no activity supplies the lifecycle, saved-state and view-model owners that ComposeView
 * looks up from its view tree, so the class acts as all three and attaches itself to decorView.
 * The init block restores empty saved state and moves the lifecycle to CREATED. show adds
 * decorView with windowParams and resumes; hide drops back to CREATED and then removes the view.
 * update pushes changes to windowParams while the window shows, and setContent swaps in a new
 * ComposeView that can reach this window through LocalFloatingWindow.
 */
package com.github.talbetec.compose.window

import android.content.Context
import android.graphics.PixelFormat
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

/**
 * An overlay window that shows Compose content outside any activity; it owns the lifecycle, saved
 * state and view models that Compose looks up from its view tree.
 */
class ComposeFloatingWindow(private val context: Context) : SavedStateRegistryOwner, ViewModelStoreOwner {
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val lifecycleRegistry = LifecycleRegistry(this)
    private val savedStateRegistryController = SavedStateRegistryController.create(this)
    /**
     * Guards show and hide, so the WindowManager never gets addView for a view it already holds or
     * removeView for one it does not.
     */
    private var showing = false

    override val lifecycle: Lifecycle get() = lifecycleRegistry
    override val savedStateRegistry: SavedStateRegistry get() = savedStateRegistryController.savedStateRegistry
    override val viewModelStore = ViewModelStore()

    /**
     * The window wraps its content and, with FLAG_NOT_FOCUSABLE, never takes key input focus;
     * callers change fields such as x and y here and then call update.
     */
    val windowParams = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    )

    val decorView: ViewGroup = FrameLayout(context).apply {
        setViewTreeLifecycleOwner(this@ComposeFloatingWindow)
        setViewTreeSavedStateRegistryOwner(this@ComposeFloatingWindow)
        setViewTreeViewModelStoreOwner(this@ComposeFloatingWindow)
    }

    init {
        // Runs while the lifecycle is still INITIALIZED, before anything reads the registry; null
        // means there is no earlier state to restore.
        savedStateRegistryController.performRestore(null)
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    fun setContent(content: @Composable () -> Unit) {
        // Clears the previous ComposeView, so a second call replaces the content instead of
        // stacking a second view on top.
        decorView.removeAllViews()
        decorView.addView(ComposeView(context).apply {
            setContent {
                CompositionLocalProvider(LocalFloatingWindow provides this@ComposeFloatingWindow, content)
            }
        })
    }

    fun show() {
        if (showing) return
        windowManager.addView(decorView, windowParams)
        showing = true
        // The lifecycle follows visibility: it is RESUMED while the view is added and CREATED
        // while it is hidden.
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    fun hide() {
        if (!showing) return
        // Steps down before the view leaves the window manager, the reverse of the order in show.
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        windowManager.removeView(decorView)
        showing = false
    }

    fun update() {
        if (showing) windowManager.updateViewLayout(decorView, windowParams)
    }
}

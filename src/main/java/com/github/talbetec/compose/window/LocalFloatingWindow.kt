package com.github.talbetec.compose.window

import androidx.compose.runtime.compositionLocalOf

/** The floating window whose content is being composed; dragFloatingWindow moves it. */
val LocalFloatingWindow = compositionLocalOf<ComposeFloatingWindow> {
    // Reading this outside setContent fails at once rather than giving a default.
    error("No ComposeFloatingWindow: compose this content through ComposeFloatingWindow.setContent")
}

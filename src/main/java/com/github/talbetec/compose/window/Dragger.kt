/*
 * Lets a composable drag the floating window that encloses it. Each drag step moves the window's
 * layout params by the pointer delta, clamps them to the visible display frame, and then asks the
 * window to apply them.
 */
package com.github.talbetec.compose.window

import android.graphics.Rect
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInput

fun Modifier.dragFloatingWindow(
) = composed {
    val window = LocalFloatingWindow.current
    // remember keeps the same params object across recompositions, so every drag step changes that
    // one object in place.
    val params = remember { window.windowParams }
    pointerInput(Unit) {
        detectDragGestures { change, dragAmount ->
            change.consume()
            val windowW = window.decorView.width
            val windowH = window.decorView.height
            val realScreenFrame = Rect()
            window.decorView.getWindowVisibleDisplayFrame(realScreenFrame)
            // For example, with x = 100 and a drag of 30.6, toInt gives 30, so x becomes 130. On a
            // 1080-wide frame with a 300-wide window, x is capped at 780.
            params.x = (params.x + dragAmount.x.toInt()).coerceIn(0, realScreenFrame.width() - windowW)
            params.y = (params.y + dragAmount.y.toInt()).coerceIn(0, realScreenFrame.height() - windowH)
            window.update()
        }
    }
}

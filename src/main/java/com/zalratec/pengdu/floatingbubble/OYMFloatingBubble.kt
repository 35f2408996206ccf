package com.zalratec.pengdu.floatingbubble

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** The bubble: camera, refresh and close, on a dark pill that the white icons stand out on. */
@Composable
fun MyFloatingUI(
    modifier: Modifier,
    onScreenshot: () -> Unit,
    onDismissOverlay: () -> Unit,
    onClose: () -> Unit,
) {
    Row(modifier.background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(24))) {
        IconButton(onClick = onScreenshot, content = cameraIcon)
        IconButton(onClick = onDismissOverlay, content = refreshIcon)
        IconButton(onClick = onClose, content = closeIcon)
    }
}

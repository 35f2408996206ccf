/*
 * Draws the bubble's toolbar as three icon buttons in a row, each passing its click to a callback
 * the caller supplies. The shared icon lambdas only pick an image, a content description and a
 * translucent white tint.
 */
package com.zalratec.pengdu.floatingbubble

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * The bubble service test finds the buttons by these content descriptions, so changing the text
 * breaks its taps.
 */
val closeIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Close Icon",
        tint = Color.White.copy(alpha = 0.7f)
    )
}

val cameraIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.CameraAlt,
        contentDescription = "Camera Icon",
        tint = Color.White.copy(alpha = 0.7f)
    )
}

val refreshIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Refresh,
        contentDescription = "Refresh Icon",
        tint = Color.White.copy(alpha = 0.7f)
    )
}

/** The bubble: camera, refresh and close, on a dark pill that the white icons stand out on. */
@Composable
fun MyFloatingUI(
    modifier: Modifier,
    onScreenshot: () -> Unit,
    onDismissOverlay: () -> Unit,
    onClose: () -> Unit,
) {
    // The caller's modifier comes before the background, so any size or padding it sets lies
    // outside the dark pill; RoundedCornerShape(24) rounds each corner by 24 percent of the
    // shorter side.
    Row(modifier.background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(24))) {
        IconButton(onClick = onScreenshot, content = cameraIcon)
        IconButton(onClick = onDismissOverlay, content = refreshIcon)
        IconButton(onClick = onClose, content = closeIcon)
    }
}

/*
 * Draws a round, clickable button that shows either a countdown or the timer label, and formats
 * milliseconds as clock text. VariantPillState lists the three states of a variant pill.
 */
package mivilin.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import mivilin.R

enum class VariantPillState { NOT_SELECTED, SELECTED_NOT_PLAYING, SELECTED_PLAYING }

/**
 * Shows the time left while a timer runs and [showTimeLeft] is set, else the word "Timer".
 */
@Composable
fun TimerButton(
    showTimeLeft: Boolean,
    timerMillis: Long,
    size: Dp,
    highlighted: Boolean,
    onClick: () -> Unit,
) {
    // height plus widthIn keeps the button at least circular while letting longer text widen it.
    // The clip comes before the background and clickable, so the fill and the touch area follow
    // the rounded shape.
    Box(
        modifier = Modifier
            .height(size)
            .widthIn(min = size)
            .clip(CircleShape)
            .background(if (highlighted) Color.White.copy(alpha = 0.2f) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = if (showTimeLeft && timerMillis > 0) {
                formatDuration(timerMillis)
            } else {
                stringResource(R.string.timer)
            },
            color = Color.White
        )
    }
}

/** "m:ss", or "h:mm:ss" from an hour on. */
fun formatDuration(millis: Long): String {
    // Integer division drops the remainder: 1,799,999 ms gives 1799 s, shown as "29:59".
    val seconds = millis / 1000
    // Example: 3,725,000 ms gives 3725 s, shown as "1:02:05". Minutes are mod 60 only in this
    // branch.
    return if (seconds >= 3600) {
        "%d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
    } else {
        "%d:%02d".format(seconds / 60, seconds % 60)
    }
}

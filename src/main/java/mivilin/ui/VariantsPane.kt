/*
 * Draws a translucent playback bar with the active noise's name, a horizontal row of variant pills
 * and top-right controls for a timer, a sleep countdown and play/pause. PlaybackBar works out each
 * pill's state from the selected variant and the playback state, and hands clicks back up through
 * its callbacks rather than changing anything itself. VariantPill tints its background by that
 * state. A variant other than CLASSIC is locked for non-premium users: it is dimmed, shows a lock
 * icon and, while it plays, runs a shrinking ten-second bar.
 */
package mivilin.ui

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import mivilin.R
import mivilin.model.NoiseType
import mivilin.model.NoiseVariant
import mivilin.model.PlaybackState
import mivilin.ui.theme.BrownNoiseColor
import mivilin.ui.theme.GreenNoiseColor
import mivilin.ui.theme.PinkNoiseColor
import mivilin.ui.theme.WhiteNoiseColor
import mivilin.ui.theme.secondaryText
import mivilin.util.fontSizeResource
import mivilin.util.noiseNameRes

/**
 * Draws one capsule-shaped variant button; its only internal state is the pulse-restart flag, and
 * clicks go straight to onClick.
 */
@Composable
fun VariantPill(
    variant: NoiseVariant,
    noise: NoiseType,
    color: Color,
    state: VariantPillState,
    isPremium: Boolean,
    onClick: () -> Unit,
) {
    // Set briefly after every noise or state change so the pulse starts again from full
    var restartingPulse by remember { mutableStateOf(false) }

    // Only CLASSIC is free, so for example DEEP with isPremium false is locked and every alpha
    // below is halved.
    val locked = variant != NoiseVariant.CLASSIC && !isPremium
    val disabledAlpha = if (locked) 0.5f else 1.0f

    // Recomputed only when state or locked changes; true just for a locked variant that is
    // selected and playing.
    val pulsing = remember(state, locked) {
        locked && state == VariantPillState.SELECTED_PLAYING
    }

    // Drains over ten seconds while a locked variant is playing
    val pulseStrength by animateFloatAsState(
        targetValue = if (pulsing && !restartingPulse) 0f else 1f,
        animationSpec = tween(
            durationMillis = if (pulsing && !restartingPulse) 10000 else 0,
            easing = LinearOutSlowInEasing
        )
    )

    // Runs on first composition and on every change of noise or state. For 100 ms the animation
    // target is 1f with zero duration, so the bar snaps back to full width. The target then
    // returns to 0f with a 10000 ms tween, so the drain starts over. Without this, switching noise
    // while already pulsing would leave the target unchanged and the bar would not restart.
    LaunchedEffect(noise, state) {
        restartingPulse = true
        delay(100L)
        restartingPulse = false
    }

    // The intrinsic minimum sizes make the Box wrap the Row, so the overlay's fillMaxWidth and
    // fillMaxHeight measure against the pill rather than the whole row. The 50 percent corner clip
    // also trims the overlay to the capsule.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .height(IntrinsicSize.Min)
            .width(IntrinsicSize.Min)
    ) {
        // Declared before the Row so it is drawn underneath it. A pulseStrength of 0.3 covers the
        // left 30 percent of the pill.
        if (locked && state == VariantPillState.SELECTED_PLAYING) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(pulseStrength)
                    .fillMaxHeight()
                    .background(color.copy(alpha = 0.5f))
            )
        }

        // Clickable comes before background and padding, so the padded area is tappable too.
        Row(
            modifier = Modifier
                .clickable(onClick = onClick)
                .background(
                    color.copy(
                        alpha = when (state) {
                            // Each alpha is multiplied by disabledAlpha, so a locked playing pill
                            // gets 0.85 × 0.5 = 0.425.
                            VariantPillState.NOT_SELECTED -> 0.2f
                            VariantPillState.SELECTED_NOT_PLAYING -> 0.55f
                            VariantPillState.SELECTED_PLAYING -> 0.85f
                        } * disabledAlpha
                    )
                )
                .padding(
                    start = dimensionResource(R.dimen.variants_pane_pill_horizontal_padding),
                    top = dimensionResource(R.dimen.variants_pane_pill_top_padding),
                    end = dimensionResource(R.dimen.variants_pane_pill_horizontal_padding),
                    bottom = dimensionResource(R.dimen.variants_pane_pill_bottom_padding)
                ),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The lock icon sits before the label, spaced 4 dp from it.
            if (locked) {
                Image(
                    painter = painterResource(R.drawable.ic_lock),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    colorFilter = ColorFilter.tint(Color.White.copy(alpha = 0.75f))
                )
            }

            // The when must cover every NoiseVariant, so adding a variant fails to compile until
            // it gets a label here.
            Text(
                text = stringResource(
                    when (variant) {
                        NoiseVariant.CLASSIC -> R.string.classic
                        NoiseVariant.AMBIENT -> R.string.ambient
                        NoiseVariant.DEEP -> R.string.deep
                        NoiseVariant.SUPER_DEEP -> R.string.super_deep
                        NoiseVariant.CLEAN -> R.string.clean
                    }
                ),
                modifier = Modifier.height(IntrinsicSize.Max),
                color = Color.White.copy(alpha = 0.75f * disabledAlpha),
                fontSize = fontSizeResource(R.dimen.variants_pane_pill_text_size),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Stateless: every value comes from the parameters, and all user actions leave through the three
 * click callbacks.
 */
@Composable
fun PlaybackBar(
    modifier: Modifier,
    activeNoise: NoiseType,
    selectedVariant: NoiseVariant,
    playbackState: PlaybackState,
    isPremium: Boolean,
    onVariantClick: (NoiseVariant) -> Unit,
    onPlayPauseClick: () -> Unit,
    onTimerClick: () -> Unit,
    timerMillis: Long,
    sleepMillis: Long,
) {
    // The control Row and the title Column share this Box. The Row is aligned top-end and declared
    // first, so the Column draws over it where they overlap.
    Box(
        modifier = modifier.background(
            color = Color.Black.copy(alpha = 0.5f),
            shape = RoundedCornerShape(18.dp)
        )
    ) {
        Row(
            modifier = Modifier
                .padding(top = 7.dp, end = 8.dp)
                .align(Alignment.TopEnd),
            horizontalArrangement = Arrangement.spacedBy(
                if (timerMillis <= 0 && sleepMillis <= 0) {
                    dimensionResource(R.dimen.variants_pane_row_spacing)
                } else {
                    0.dp
                }
            )
        ) {
            // The timer counts as running only for strictly positive values.
            val timerRunning = timerMillis > 0
            val locked = !isPremium && selectedVariant != NoiseVariant.CLASSIC
            val playingUnlocked = playbackState == PlaybackState.PLAYING && !locked

            // The timer button shows while a timer runs or while an unlocked variant plays. A
            // paused bar with no timer hides it, and so does a locked variant playing without a
            // timer.
            if (timerRunning || playingUnlocked) {
                TimerButton(
                    true,
                    timerMillis,
                    dimensionResource(R.dimen.variants_pane_button_size),
                    false,
                    onTimerClick
                )
            }

            // This is the same lock rule as VariantPill, applied to the selected variant only.
            val playingLocked = locked && playbackState == PlaybackState.PLAYING

            // The sleep countdown label appears only while a locked variant is playing and
            // sleepMillis is positive.
            if (sleepMillis > 0 && playingLocked) {
                Text(
                    modifier = Modifier.padding(
                        horizontal = dimensionResource(R.dimen.sleep_label_horizontal_padding),
                        vertical = dimensionResource(R.dimen.sleep_label_vertical_padding)
                    ),
                    text = stringResource(R.string.sleeping_in_timer, formatDuration(sleepMillis)),
                    color = MaterialTheme.colorScheme.secondaryText,
                    fontSize = fontSizeResource(R.dimen.caption_text_size),
                    fontWeight = FontWeight.Normal
                )
            }

            // Always shown. Clipping to a circle before clickable keeps the touch ripple round.
            Icon(
                modifier = Modifier
                    .size(dimensionResource(R.dimen.variants_pane_button_size))
                    .clip(CircleShape)
                    .clickable(onClick = onPlayPauseClick)
                    .padding(2.dp),
                imageVector = ImageVector.vectorResource(
                    id = when (playbackState) {
                        // PLAYING shows pause and PAUSED shows play, so the icon offers the
                        // opposite action; the content description below follows the same split.
                        PlaybackState.PLAYING -> R.drawable.ic_pause_noise
                        PlaybackState.PAUSED -> R.drawable.ic_play_noise
                    }
                ),
                contentDescription = stringResource(
                    when (playbackState) {
                        PlaybackState.PLAYING -> R.string.pause_noise_content_description
                        PlaybackState.PAUSED -> R.string.play_noise_content_description
                    }
                ),
                tint = Color.White
            )
        }

        Column(
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.variants_pane_variants_spacing))
        ) {
            Text(
                text = stringResource(noiseNameRes(activeNoise)),
                modifier = Modifier.padding(start = 16.dp, top = 12.dp),
                color = when (activeNoise) {
                    // This is the same noise-to-color mapping passed to each pill, so the title
                    // and pills match.
                    NoiseType.WHITE -> WhiteNoiseColor
                    NoiseType.PINK -> PinkNoiseColor
                    NoiseType.GREEN -> GreenNoiseColor
                    NoiseType.BROWN -> BrownNoiseColor
                },
                fontSize = fontSizeResource(R.dimen.variants_pane_title_text_size),
                fontWeight = FontWeight.Medium
            )

            LazyRow(
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Produces one pill per NoiseVariant, in declaration order, regardless of premium
                // status; locking is handled inside each pill.
                items(NoiseVariant.values()) { variant ->
                    VariantPill(
                        variant = variant,
                        noise = activeNoise,
                        color = when (activeNoise) {
                            NoiseType.WHITE -> WhiteNoiseColor
                            NoiseType.PINK -> PinkNoiseColor
                            NoiseType.GREEN -> GreenNoiseColor
                            NoiseType.BROWN -> BrownNoiseColor
                        },
                        state = when {
                            // Any variant other than the selected one is NOT_SELECTED whatever the
                            // playback state. The selected one is SELECTED_PLAYING when PLAYING
                            // and SELECTED_NOT_PLAYING when PAUSED.
                            variant != selectedVariant -> VariantPillState.NOT_SELECTED
                            playbackState == PlaybackState.PLAYING -> VariantPillState.SELECTED_PLAYING
                            else -> VariantPillState.SELECTED_NOT_PLAYING
                        },
                        isPremium = isPremium,
                        onClick = { onVariantClick(variant) }
                    )
                }
            }
        }
    }
}

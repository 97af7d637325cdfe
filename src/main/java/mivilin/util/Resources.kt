/*
 * Compose resource helpers: a dimension read as a font size, and each noise type mapped to its
 * name string.
 */
package mivilin.util

import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.TextUnit
import mivilin.R
import mivilin.model.NoiseType

/** A dimen resource as a font size. */
@Composable
fun fontSizeResource(@DimenRes id: Int): TextUnit =
    with(LocalDensity.current) { dimensionResource(id).toSp() }

/**
 * The when covers every NoiseType with no else branch, so a new type won't compile until it has a
 * name.
 */
@StringRes
fun noiseNameRes(noise: NoiseType): Int = when (noise) {
    NoiseType.WHITE -> R.string.white_noise
    NoiseType.PINK -> R.string.pink_noise
    NoiseType.GREEN -> R.string.green_noise
    NoiseType.BROWN -> R.string.brown_noise
}

/*
 * Fixed colours for each noise type, and a secondary text colour at 70% of onSurface.
 */
package mivilin.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color

val WhiteNoiseColor = Color(0xFF90A4AE)
val PinkNoiseColor = Color(0xFFF48FB1)
val GreenNoiseColor = Color(0xFF81C784)
val BrownNoiseColor = Color(0xFFBCAAA4)

val ColorScheme.secondaryText: Color
    get() = onSurface.copy(alpha = 0.7f)

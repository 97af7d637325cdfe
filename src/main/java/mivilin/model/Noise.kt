/*
 * Enumerations for noise colour, noise variant and play/pause state.
 */
package mivilin.model

enum class NoiseType { WHITE, PINK, GREEN, BROWN }

enum class NoiseVariant { CLASSIC, AMBIENT, DEEP, SUPER_DEEP, CLEAN }

enum class PlaybackState { PLAYING, PAUSED }

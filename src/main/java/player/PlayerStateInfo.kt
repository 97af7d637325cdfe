package player

import androidx.media3.common.PlaybackException

/** A player's state; only its error is read. */
class PlayerStateInfo(val error: PlaybackException?)

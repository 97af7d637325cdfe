package player

import media.PlaybackError

/** A player's state; only its error is read. */
class PlayerStateInfo(val error: PlaybackError?)

package media

interface Playback {
    interface Listener {
        fun onPlayerError(error: PlaybackError?)
        fun onPlayerErrorChanged(error: PlaybackError?)
        fun onMetadata(metadata: TrackMetadata?)
    }
}

/** Why playback failed. */
class PlaybackError

/** The metadata of the playing track. */
class TrackMetadata

package media

object MimeTypeUtil {
    // Legacy names and the standard ones they stand for.
    private val aliases = mapOf(
        "audio/x-flac" to "audio/flac",
        "audio/mp3" to "audio/mpeg",
        "audio/x-wav" to "audio/wav"
    )

    fun normalize(mimeType: String?): String? =
        mimeType?.lowercase()?.let { aliases[it] ?: it }
}

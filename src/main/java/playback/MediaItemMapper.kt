/*
 * Builds the service's media items and decodes their ids back into noise and variant.
 */
package playback

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import javax.inject.Inject
import mivilin.model.NoiseType
import mivilin.model.NoiseVariant

/**
 * One media item per noise and variant. The media id packs both as "SOUND:CATEGORY"; the URI
 * names the raw resource "sound_category".
 */
class MediaItemMapper @Inject constructor() {

    data class Key(val sound: NoiseType, val category: NoiseVariant)

    /**
     * The list is noise-major, five variants per noise, 20 items in all. WHITE:CLASSIC comes
     * first.
     */
    fun createMediaItems(context: Context): List<MediaItem> =
        NoiseType.entries.flatMap { sound ->
            NoiseVariant.entries.map { category ->
                val name = "${sound}_$category".lowercase()
                // Example: PINK with SUPER_DEEP looks up "pink_super_deep". getIdentifier returns
                // 0 when no such raw resource exists.
                val id = context.resources.getIdentifier(name, "raw", context.packageName)
                MediaItem.Builder()
                    .setMediaId("$sound:$category")
                    .setUri(Uri.parse("android.resource://${context.packageName}/$id"))
                    .build()
            }
        }

    /** Throws IllegalArgumentException or IndexOutOfBoundsException on an id it cannot read. */
    fun unpack(mediaId: String): Key {
        // "WHITE:DEEP" gives WHITE and DEEP. Any parts after the second are ignored.
        val parts = mediaId.split(':')
        return Key(NoiseType.valueOf(parts[0]), NoiseVariant.valueOf(parts[1]))
    }
}

/*
 * Holds a subtitle's fields, copied once from a mutable Builder into read-only properties, with
 * the string keys used to store each field.
 */
package media

import android.net.Uri

class MediaEntry {
    class Subtitle(builder: Builder) {
        /**
         * Reading the lateinit uri throws UninitializedPropertyAccessException if the builder
         * never set it.
         */
        val uri = builder.uri
        val mimeType = builder.mimeType
        val language = builder.language
        val selectionFlags = builder.selectionFlags
        val roleFlags = builder.roleFlags
        val label = builder.label
        val id = builder.id

        class Builder {
            lateinit var uri: Uri
            var mimeType: String? = null
            var language: String? = null
            /**
             * Flags default to 0, and the other fields default to null, when not set.
             */
            var selectionFlags = 0
            var roleFlags = 0
            var label: String? = null
            var id: String? = null
        }

        companion object {
            /**
             * The test reads a Subtitle from a Bundle using these keys.
             */
            const val FIELD_URI = "uri"
            const val FIELD_MIME_TYPE = "mimeType"
            const val FIELD_LANGUAGE = "language"
            const val FIELD_SELECTION_FLAGS = "selectionFlags"
            const val FIELD_ROLE_FLAGS = "roleFlags"
            const val FIELD_LABEL = "label"
            const val FIELD_ID = "id"
        }
    }
}

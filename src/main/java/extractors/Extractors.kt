/*
 * Types for providing container extractors: a source that returns them as an array, and a loader's
 * supplier of an extractor constructor, which may be null.
 */
package extractors

import java.lang.reflect.Constructor

interface ContainerExtractor

fun interface ExtractorSource {
    fun createExtractors(): Array<ContainerExtractor>
}

interface ExtractorRegistry {
    interface Loader {
        fun interface ConstructorSupplier {
            fun getConstructor(): Constructor<out ContainerExtractor>?
        }
    }
}

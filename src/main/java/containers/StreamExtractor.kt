/*
 * A ContainerExtractor with no members of its own.
 */
package containers

import extractors.ContainerExtractor

class StreamExtractor : ContainerExtractor

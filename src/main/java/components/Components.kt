/*
 * A factory interface that builds an instance from an optional ComponentSource.
 */
package components

/** Where a factory's dependencies come from. */
class ComponentSource

fun interface InstanceFactory {
    fun create(source: ComponentSource?): Any?
}

package components

/** Where a factory's dependencies come from. */
class ComponentSource

fun interface InstanceFactory {
    fun create(t: ComponentSource?): Any?
}

/*
 * A one-method transform from any nullable value to another.
 */
package pipeline

fun interface Transform {
    fun apply(input: Any?): Any?
}

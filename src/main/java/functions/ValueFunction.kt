/*
 * A one-method mapping from any nullable value to another.
 */
package functions

fun interface ValueFunction {
    fun apply(input: Any?): Any?
}

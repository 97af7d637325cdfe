/*
 * A one-method filter over any nullable value, usable as a lambda.
 */
package filters

fun interface ValueFilter {
    fun test(value: Any?): Boolean
}

/*
 * A one-method predicate over any nullable value, usable as a lambda.
 */
package checks

fun interface Check {
    fun test(value: Any?): Boolean
}

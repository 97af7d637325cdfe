/*
 * Wraps one nullable value in a read-only property.
 */
package holders

class ValueHolder(val value: Any?)

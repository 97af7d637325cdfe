// Stand-in for the analytics SDK's internal qo (obfuscated, not served): merges the second object's keys into a copy of the first.
package io.appmetrica.analytics.impl

import org.json.JSONObject

object qo {
    @JvmStatic
    fun a(first: JSONObject?, second: JSONObject?): JSONObject {
        val merged = JSONObject(first?.toString() ?: "{}")
        second?.keys()?.forEach { merged.put(it, second.get(it)) }
        return merged
    }
}

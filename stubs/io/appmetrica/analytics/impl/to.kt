// Stand-in for the analytics SDK's internal interface to (obfuscated, not served): combines two JSON objects.
package io.appmetrica.analytics.impl

import org.json.JSONObject

fun interface to {
    fun a(first: JSONObject?, second: JSONObject?): JSONObject?
}

// Stand-in for the ad SDK's JsonUtils (not served): the array under a key, else the default.
package com.applovin.impl.sdk.utils

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {
    @JvmStatic
    fun getJSONArray(json: JSONObject?, key: String?, default: JSONArray?): JSONArray? =
        json?.optJSONArray(key) ?: default
}

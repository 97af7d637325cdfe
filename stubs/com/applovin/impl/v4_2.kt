// Stand-in for the ad SDK's internal class v4_2 (obfuscated, not served): a value the callbacks hand on.
package com.applovin.impl

class v4_2

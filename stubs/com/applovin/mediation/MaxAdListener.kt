// Stand-in for the ad SDK's MaxAdListener (not served): only its type is used.
package com.applovin.mediation

/**
 * Declares no methods, unlike the SDK's interface, which declares ad callbacks such as onAdLoaded.
 */
interface MaxAdListener

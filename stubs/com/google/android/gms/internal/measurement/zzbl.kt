// Stand-in for the measurement SDK's internal operator enum zzbl (obfuscated, not served).
package com.google.android.gms.internal.measurement

enum class zzbl { ADD }

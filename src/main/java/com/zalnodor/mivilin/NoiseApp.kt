/*
 * An Application class whose Hilt annotation builds the app's dependency container.
 */
package com.zalnodor.mivilin

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class NoiseApp : Hilt_NoiseApp()

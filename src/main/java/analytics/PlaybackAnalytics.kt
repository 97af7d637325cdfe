/*
 * A listener that receives load results, plus an empty EventInfo type.
 */
package analytics

import loading.LoadData

interface PlaybackAnalytics {
    class EventInfo

    fun onLoadData(loadData: LoadData?)
}

/*
 * Defines a callback for recording a named, labelled histogram value, plus a singleton
 * implementation that does nothing.
 */
package app.metrics

interface HistogramListener {
    fun recordHistogram(histogramName: String, value: Long, label: String)

    object NoOpHistogramListener : HistogramListener {
        override fun recordHistogram(histogramName: String, value: Long, label: String) {}

    }
}

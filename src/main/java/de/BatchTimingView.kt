/*
 * Callback for a tapped class timing; position is the tapped row's index.
 */
package de

/** A screen that lists a batch's class timings and hears which one was tapped. */
interface BatchTimingView {
    fun onTimingClicked(position: Int)
}

/*
 * Holds one label as parsed. text and txt are separate fields, neither standing in for the other,
 * and epoch1 and epoch2 stay null when the label has no range.
 */
package co.classplus.app.data.model.videostore.course

/** A coloured label, optionally with an icon and a date range (epoch millis). */
class Label {
    var text: String? = null
    var txt: String? = null
    var color: String? = null
    var bgColor: String? = null
    var iconUrl: String? = null
    var epoch1: Long? = null
    var epoch2: Long? = null
}

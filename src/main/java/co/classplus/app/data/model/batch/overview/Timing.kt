/*
 * Holds one weekly class slot; start 600 and end 690 mean 10:00 to 11:30, since 600 / 60 is 10 and
 * 690 is 11 hours and 30 minutes.
 */
package co.classplus.app.data.model.batch.overview

/**
 * A weekly class of a batch: day a Constants.Weekday number (0 Sunday), start and end in minutes after midnight.
 */
class Timing {
    var subjectName: String? = null
    var facultyName: String? = null
    var facultyImageUrl: String? = null
    var day: Int = 0
    var start: Int = 0
    var end: Int = 0
}

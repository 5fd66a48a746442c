/*
 * Returns the given course entry itself, unchanged and uncopied.
 */
package kx

import co.classplus.app.data.model.videostore.overview.live.UpcomingLiveModel

/** The course of a trial live class, from the class's course list entry. */
object TrialLiveCourse {
    @JvmStatic
    fun from(model: UpcomingLiveModel.LiveCourseListModel): UpcomingLiveModel.LiveCourseListModel = model
}

package kx

import co.classplus.app.data.model.videostore.overview.live.UpcomingLiveModel

/** The course of a trial live class, from the class's course list entry. */
object a0_2 {
    @JvmStatic
    fun X(model: UpcomingLiveModel.LiveCourseListModel): UpcomingLiveModel.LiveCourseListModel = model
}

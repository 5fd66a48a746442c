/*
 * Wraps the batch list, batch details and batch tests answers, each under a "data" key; lists
 * start empty, so an absent key leaves an empty list.
 */
package co.classplus.app.data.model.batch

import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.base.TestBaseModel
import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import co.classplus.app.data.model.batch.overview.Timing
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.data.model.peerchallenge.FooterCard
import co.classplus.app.data.model.peerchallenge.ScoreBoardSummary

/** The user's batches: {"data": [batch, …]}. */
class BatchListResponse {
    var data: ArrayList<BatchBaseModel> = ArrayList()
}

/** A batch with the user's co-owner permissions (none for the owner and students), its class timings and the help videos. */
class BatchDetailsResponse {
    var data: BatchDetails? = null

    class BatchDetails {
        var batch: BatchBaseModel? = null
        var coownerSettings: BatchCoownerSettings? = null
        /**
         * The empty default remains only when the key is missing; an explicit JSON null replaces
         * it with null.
         */
        var timings: ArrayList<Timing> = ArrayList()
        var helpVideos: ArrayList<HelpVideoData> = ArrayList()
    }
}

/** A page of a batch's tests, the number of all that match, the batch's student count and a student's peer-challenge cards. */
class BatchTestsResponse {
    var data: BatchTests? = null

    class BatchTests {
        var tests: ArrayList<TestBaseModel> = ArrayList()
        /**
         * Counts every matching test while tests holds one page, so 20 rows loaded of 45 means
         * more pages remain.
         */
        var totalCount: Int = 0
        var studentCount: Int = 0
        var summary: ScoreBoardSummary? = null
        var footer: FooterCard? = null
    }
}

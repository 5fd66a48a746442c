/*
 * Holds a schedule entry that swaps between three full cards by time, plus the course data a
 * buy-now card sends to checkout.
 */
package co.classplus.app.data.model.wellenia.revampModels

import co.classplus.app.data.model.wellenia.CardResponseModel
import co.classplus.app.data.model.wellenia.EmblemModel

/** A schedule entry: the card to show before timeStamp1, between the two, and after timeStamp2. */
class ItemYourScheduleCardsDataModel {
    /**
     * Both stamps are nullable Longs. Example: with timeStamp1 = 1000 and timeStamp2 = 2000, a
     * time of 1500 lies between them and selects afterTimeStamp1.
     */
    var timeStamp1: Long? = null
    var timeStamp2: Long? = null
    var beforeTimeStamp1: CardResponseModel? = null
    var afterTimeStamp1: CardResponseModel? = null
    var afterTimeStamp2: CardResponseModel? = null
    var emblem4: EmblemModel? = null
    var shareLink: String? = null
}

/** A buy-now card's course, sent as JSON in the checkout deeplink's paramFour. */
class RecentCourseInfoCardModel {
    /**
     * Elements of unknown shape, which Gson reads as generic maps and lists.
     */
    var courseList: List<Any>? = null
    var courseName: String? = null
    var currentAmount: String? = null
    var couponCode: String? = null
    var isCouponApplied: Int? = null
    var installmentId: Int? = null
}

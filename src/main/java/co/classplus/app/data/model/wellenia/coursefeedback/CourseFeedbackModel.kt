/*
 * Holds the rating card's texts, image, view-all link and button.
 */
package co.classplus.app.data.model.wellenia.coursefeedback

import co.classplus.app.data.model.wellenia.CtaModel
import co.classplus.app.data.model.wellenia.ViewAllModel

/** The course rating card; selectedValue is true once the user has rated. */
class CourseFeedbackModel {
    var title: String? = null
    var heading: String? = null
    var subHeading: String? = null
    var heading1: String? = null
    var imageUrl: String? = null
    var viewAll: ViewAllModel? = null
    var cta: CtaModel? = null
    /**
     * A non-null Boolean that defaults to false, so an answer without it reads as not yet rated.
     */
    var selectedValue: Boolean = false
}

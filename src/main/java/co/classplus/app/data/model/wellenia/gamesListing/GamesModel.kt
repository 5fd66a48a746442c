/*
 * Holds the games section header and its list of games.
 */
package co.classplus.app.data.model.wellenia.gamesListing

import co.classplus.app.data.model.wellenia.CtaModel
import co.classplus.app.data.model.wellenia.ViewAllModel

/** The games section and its games. */
class GamesModel {
    var title: String? = null
    var heading: String? = null
    var subHeading: String? = null
    var viewAll: ViewAllModel? = null
    var contents: ArrayList<GamesData>? = null

    /**
     * One game: icon, title, description and a CtaModel button, each null when omitted.
     */
    class GamesData {
        var icon: String? = null
        var title: String? = null
        var description: String? = null
        var cta: CtaModel? = null
    }
}

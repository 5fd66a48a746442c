/*
 * Holds the onboarding checklist as a list of tracks.
 */
package co.classplus.app.data.model.wellenia.onboarding

import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.wellenia.EmblemModel

/** The onboarding checklist. */
class OnboardingModel {
    var tracks: ArrayList<OnboardingTrack>? = null

    /**
     * One step: a heading and a description, each with its own colour, plus an icon, an
     * EmblemModel label and a link.
     */
    class OnboardingTrack {
        var heading: String? = null
        var headingColor: String? = null
        var description: String? = null
        var descriptionColor: String? = null
        var icon: String? = null
        var emblem: EmblemModel? = null
        var deeplink: DeeplinkModel? = null
    }
}

/*
 * Holds a scoreboard card as nested parts: ScoreboardCard groups two Info figures, a background, a
 * Cta and a Footer, the last two each with its own deeplink. Every field stays null when absent.
 */
package co.classplus.app.data.model.peerchallenge

import co.classplus.app.data.model.common.deeplink.DeeplinkModel

/**
 * A student's peer-challenge scoreboard card: two figures (rank and points), a call to action and
 * a footer, each with its deeplink.
 */
class ScoreBoardSummary {
    var title: String? = null
    var scoreboardCard: ScoreboardCard? = null

    class ScoreboardCard {
        var info: Info? = null
        var info2: Info? = null
        var backgroundUrl: String? = null
        var cta: Cta? = null
        var footer: Footer? = null
    }

    class Info {
        var icon: String? = null
        var heading: String? = null
        var subHeading: String? = null
    }

    /**
     * Colours arrive as text, as in FooterCard.
     */
    class Cta {
        var text: String? = null
        var textColor: String? = null
        var deeplink: DeeplinkModel? = null
    }

    class Footer {
        var leftIcon: String? = null
        var rightIcon: String? = null
        var text: String? = null
        var textColor: String? = null
        var deeplink: DeeplinkModel? = null
    }
}

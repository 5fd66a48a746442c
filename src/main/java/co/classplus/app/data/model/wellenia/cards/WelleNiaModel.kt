/*
 * Wraps one home section, with its payload two data levels down.
 */
package co.classplus.app.data.model.wellenia.cards

/**
 * A section of the home screen: its card type ([app.constants.Constants.CardType] type string), the
 * key it is cached and tracked under, and its payload in data.data (the section's own model once
 * the home has read it).
 */
class WelleNiaModel {
    var type: String? = null
    var cacheKey: String? = null
    var data: Data? = null

    class Data {
        /**
         * Typed Any, so Gson fills it with generic maps and lists that must be converted before
         * use.
         */
        var data: Any? = null
    }
}

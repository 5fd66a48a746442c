/*
 * Carries a navigation target that can travel as a Serializable; variables is transient, so both
 * Java serialization and Gson drop it and a copy comes back with it null.
 */
package co.classplus.app.data.model.common.deeplink

/**
 * Where a card or option leads: a screen name and its parameter (a web page's URL for web screens).
 */
class DeeplinkModel : java.io.Serializable {
    var screen: String? = null
    var paramOne: String? = null
    // More parameters, where a click came from, and values the target acts on
    var paramTwo: String? = null
    var paramThree: String? = null
    var paramFour: String? = null
    var clickSource: String? = null
    var paramSource: String? = null
    @Transient
    var variables: com.google.gson.JsonObject? = null
}

// Stand-in server's home cards (see StubServer): the card sections of the seed's "homeCards" for the
// user's role ("userTypes"; none = every role), with each user's stored answers applied (a request
// card's responseStatus, a rating card's selectedValue), cards limited to their "userIds" and, when
// a subcategory is chosen, the chosen chip selected and the cards of other subcategories left out.
// The answers cards send (POST v2/home/cards/actions {paramOne, paramTwo, variables}) are stored
// per user; an action no visible card offers is 404, one without values 400.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

class HomeCardsRoutes(seed: JsonObject) {

    private val sections = seed.getAsJsonArray("homeCards")?.map { it.asJsonObject }.orEmpty()
    /** (user id, action id) → the values the user sent. */
    private val answers = ConcurrentHashMap<Pair<Int, String>, JsonObject>()

    fun route(method: String, path: String, query: Map<String, String>, body: JsonObject, user: JsonObject): JsonObject? =
        when ("$method $path") {
            "GET v2/home/cards" -> data(JsonObject().apply { add("sections", cards(user, query["subcategory"])) })
            "POST v2/home/cards/actions" -> data(answer(user, body))
            else -> null
        }

    private fun visibleSections(user: JsonObject): List<JsonObject> {
        val type = user.get("type").asInt
        return sections.filter { section -> section.getAsJsonArray("userTypes")?.any { it.asInt == type } != false }
    }

    private fun cards(user: JsonObject, subcategory: String?): JsonArray {
        val userId = user.get("id").asInt
        val result = JsonArray()
        visibleSections(user).forEach { stored ->
            val section = stored.deepCopy().apply { remove("userTypes") }
            val payload = section.getAsJsonObject("data")?.getAsJsonObject("data")
            payload?.getAsJsonArray("items")?.let { items ->
                val kept = JsonArray()
                items.map { it.asJsonObject }.filter { item ->
                    item.getAsJsonArray("userIds")?.any { it.asInt == userId } != false
                }.forEach { item ->
                    item.remove("userIds")
                    if (section.text("type") == CATEGORIES) {
                        item.addProperty("isSelected", if (subcategory != null && item.action()?.text("paramOne") == subcategory) 1 else 0)
                    }
                    val itemSubcategory = item.remove("subcategoryId")?.asString
                    if (subcategory == null || itemSubcategory == null || itemSubcategory == subcategory) kept.add(item)
                }
                payload.add("items", kept)
            }
            applyAnswers(userId, section)
            result.add(section)
        }
        return result
    }

    /** Marks every card that offers an action with the user's answer to it. */
    private fun applyAnswers(userId: Int, element: JsonElement) {
        when {
            element.isJsonArray -> element.asJsonArray.forEach { applyAnswers(userId, it) }
            element.isJsonObject -> {
                val card = element.asJsonObject
                val deeplink = card.getAsJsonObject("cta")?.getAsJsonObject("deeplink")
                if (deeplink?.text("screen") == CARD_ACTION) {
                    answers[userId to deeplink.text("paramOne").orEmpty()]?.let { values ->
                        values.get("input")?.let { card.addProperty("responseStatus", if (it.asBoolean) 1 else 2) }
                        values.get("value")?.let { card.addProperty("selectedValue", it.asBoolean) }
                    }
                }
                card.entrySet().forEach { (_, value) -> applyAnswers(userId, value) }
            }
        }
    }

    private fun answer(user: JsonObject, body: JsonObject): JsonObject {
        val action = body.text("paramOne") ?: throw StubServer.HttpError(400, "No card action",
            JsonObject().apply { addProperty("paramOne", "required") })
        val values = body.get("variables")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: throw StubServer.HttpError(400, "No answer", JsonObject().apply { addProperty("variables", "required") })
        if (visibleSections(user).none { offers(it, action) }) throw StubServer.HttpError(404, "No such card")
        answers[user.get("id").asInt to action] = values.deepCopy()
        return JsonObject().apply {
            addProperty("paramOne", action)
            add("variables", values)
        }
    }

    private fun offers(element: JsonElement, action: String): Boolean = when {
        element.isJsonArray -> element.asJsonArray.any { offers(it, action) }
        element.isJsonObject -> element.asJsonObject.let { obj ->
            (obj.text("screen") == CARD_ACTION && obj.text("paramOne") == action) || obj.entrySet().any { offers(it.value, action) }
        }
        else -> false
    }

    private fun JsonObject.action(): JsonObject? = getAsJsonObject("deeplink")

    private fun JsonObject.text(key: String): String? = get(key)?.takeUnless { it.isJsonNull || !it.isJsonPrimitive }?.asString

    private fun data(value: JsonElement) = JsonObject().apply { add("data", value) }

    private companion object {
        const val CARD_ACTION = "UTIL_CARD_ACTION"
        const val CATEGORIES = "CAROUSEL_CATEGORIES_CARD"
    }
}

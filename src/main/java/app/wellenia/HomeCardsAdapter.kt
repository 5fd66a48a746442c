/*
 * Shows the home screen's sections in a list and turns the server's answer into them. parse reads
 * each section's payload into the model its card type needs, and onCreateViewHolder picks the
 * holder for the same type, so both mappings must list the same types. The same sections list goes
 * to the games, payment, share and feedback holders.
 */
package app.wellenia

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.CardActionCallback
import app.constants.Constants.CardType
import app.wellenia.base.BaseDynamicCardViewHolder
import app.wellenia.holders.CardSectionViewHolder
import app.wellenia.holders.CourseFeedbackViewHolder
import app.wellenia.holders.GamesCarouselViewHolder
import app.wellenia.holders.PaymentCarouselViewHolder
import app.wellenia.holders.ShareCardViewHolder
import co.classplus.app.data.model.wellenia.PaymentCarousel.PaymentCarouselCardModel
import co.classplus.app.data.model.wellenia.ShareCard.ShareCardModel
import co.classplus.app.data.model.wellenia.cards.CardSectionModel
import co.classplus.app.data.model.wellenia.cards.WelleNiaModel
import co.classplus.app.data.model.wellenia.coursefeedback.CourseFeedbackModel
import co.classplus.app.data.model.wellenia.gamesListing.GamesModel
import co.rios.vmkev.R
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * The home screen's sections, one holder per section by its card type: games, payments, share and
 * course rating have their own holders; every other card type is a list or pager section.
 */
class HomeCardsAdapter(
    private val context: Context,
    private val sections: ArrayList<WelleNiaModel>,
    private val callback: CardActionCallback
) : RecyclerView.Adapter<BaseDynamicCardViewHolder>() {

    override fun getItemCount() = sections.size

    /**
     * A section's type string becomes its CardType's int value, which onCreateViewHolder maps back
     * to a CardType.
     */
    override fun getItemViewType(position: Int) = CardType.getInstance(sections[position].type).value

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseDynamicCardViewHolder {
        fun inflate(layout: Int): View = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        // Every card type not listed here, including the list and pager types, gets a
        // CardSectionViewHolder.
        return when (CardType.getInstance(viewType)) {
            CardType.GAMES_LISTING -> GamesCarouselViewHolder(inflate(R.layout.item_home_games), viewType, context, sections)
            CardType.PAYMENT_CAROUSEL_CARDS -> PaymentCarouselViewHolder(inflate(R.layout.item_home_payment), viewType, context, sections)
            CardType.SHARE, CardType.SHARE_APP_NEW, CardType.SHARE_APP_NEW_V2 ->
                ShareCardViewHolder(inflate(R.layout.item_home_share), viewType, context, sections)
            // A rating answered in the holder replaces that section's payload, and
            // notifyItemChanged rebinds it with the new model.
            CardType.FEEDBACK_CONTENT_RATING -> CourseFeedbackViewHolder(inflate(R.layout.item_home_feedback), viewType, context, sections) { position, model ->
                sections[position].data?.data = model
                notifyItemChanged(position)
            }
            else -> CardSectionViewHolder(inflate(R.layout.item_home_section), viewType, context, callback)
        }
    }

    override fun onBindViewHolder(holder: BaseDynamicCardViewHolder, position: Int) = holder.bind(sections[position])

    companion object {
        // One Gson shared by every parse call.
        private val gson = Gson()

        /** The sections of the server's answer ({"data": {"sections": [...]}}), each payload read as its type's model. */
        fun parse(answer: JsonObject): ArrayList<WelleNiaModel> {
            // An answer without a "data" object or a "sections" array gives an empty list.
            val sections = answer.getAsJsonObject("data")?.getAsJsonArray("sections") ?: return ArrayList()
            return sections.mapTo(ArrayList()) { element ->
                val section = element.asJsonObject
                WelleNiaModel().apply {
                    type = section.get("type")?.asString
                    // A JSON null cacheKey becomes null rather than a string.
                    cacheKey = section.get("cacheKey")?.takeUnless { it.isJsonNull }?.asString
                    // The payload sits one level down, at data.data; a section without it keeps a
                    // null payload.
                    val payload = section.getAsJsonObject("data")?.get("data")
                    data = WelleNiaModel.Data().apply { data = payload?.let { gson.fromJson(it, payloadClass(type)) } }
                }
            }
        }

        // Keeps to the holder choice in onCreateViewHolder: a GAMES_LISTING payload is read as
        // GamesModel and goes to GamesCarouselViewHolder, and any type not listed falls to
        // CardSectionModel for CardSectionViewHolder.
        private fun payloadClass(type: String?): Class<*> = when (CardType.getInstance(type)) {
            CardType.GAMES_LISTING -> GamesModel::class.java
            CardType.PAYMENT_CAROUSEL_CARDS -> PaymentCarouselCardModel::class.java
            CardType.SHARE, CardType.SHARE_APP_NEW, CardType.SHARE_APP_NEW_V2 -> ShareCardModel::class.java
            CardType.FEEDBACK_CONTENT_RATING -> CourseFeedbackModel::class.java
            else -> CardSectionModel::class.java
        }
    }
}

/*
 * Binds any home section whose type has no holder of its own. bind reads the payload as a
 * CardSectionModel and sets the header. It then picks, by CardType, at most one pager adapter for
 * the ViewPager and at most one adapter and layout manager for the RecyclerView. The widget
 * without an adapter is hidden, so an unknown type shows only the header. Cards are re-read from
 * the section's raw items into the model each adapter expects. A categories section also fills a
 * second list whose adapter stays in categoryAdapter, which the view-all listener reads when
 * tapped.
 */
package app.wellenia.holders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.callbacks.CardActionCallback
import app.cards.ActionCarouselAdapter
import app.cards.AnnouncementPagerAdapter
import app.cards.CarouselCardAdapter
import app.cards.CarouselCardsAdapter
import app.cards.CarouselFeaturedAdapter
import app.cards.CarouselPagerAdapter
import app.cards.CategoryAdapter
import app.cards.ContinueLearningPagerAdapter
import app.cards.CourseCardAdapter
import app.cards.DynamicCardPagerAdapter
import app.cards.EnquiryCardAdapter
import app.cards.EventCarouselAdapter
import app.cards.FeaturedCoursesAdapter
import app.cards.KycVideoAdapter
import app.cards.LiveClassPagerAdapter
import app.cards.OnboardingTrackAdapter
import app.cards.PurchaseCourseCardAdapter
import app.cards.PurchaseCoursePagerAdapter
import app.cards.PurchasedCoursesPagerAdapter
import app.cards.ScheduleCardPagerAdapter
import app.cards.StaggeredTextAdapter
import app.cards.StatsTilesAdapter
import app.cards.SubcategoryAdapter
import app.cards.UpcomingLivePagerAdapter
import app.constants.Constants.CardType
import app.databinding.CourseImageCardBinding
import app.wellenia.base.BaseDynamicCardViewHolder
import co.classplus.app.data.model.videostore.overview.live.UpcomingLiveModel
import co.classplus.app.data.model.wellenia.ActionCarousel.ActionCarouselModel
import co.classplus.app.data.model.wellenia.CardResponseModel
import co.classplus.app.data.model.wellenia.CarouselFeaturedCardContentModel
import co.classplus.app.data.model.wellenia.ContentResponseModel
import co.classplus.app.data.model.wellenia.ListingWithoutFilter.ListingWithoutFilterItemModel
import co.classplus.app.data.model.wellenia.LiveClassResponse
import co.classplus.app.data.model.wellenia.StaggeredText.StaggeredTextItemModel
import co.classplus.app.data.model.wellenia.cards.CardSectionModel
import co.classplus.app.data.model.wellenia.cards.WelleNiaModel
import co.classplus.app.data.model.wellenia.carouselFeaturedNew.CarouselCardItemNew
import co.classplus.app.data.model.wellenia.kycVideos.KycVideoModel
import co.classplus.app.data.model.wellenia.onboarding.OnboardingModel
import co.classplus.app.data.model.wellenia.revampModels.ItemYourScheduleCardsDataModel
import co.classplus.app.data.model.wellenia.statsTilesCards.StatsTilesItem
import co.rios.vmkev.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * A home section that shows its cards in a list or a pager, with the card adapter of its type.
 * View-all goes to the host; on a categories section it carries the chosen category (paramTwo).
 */
class CardSectionViewHolder(itemView: View, viewType: Int, context: Context, private val callback: CardActionCallback) :
    BaseDynamicCardViewHolder(itemView, viewType, context) {

    /**
     * The pager and the category list are used on every bind, unlike the base class's optional
     * views.
     */
    private val pager: ViewPager = itemView.findViewById(R.id.vp_cards)
    private val categoriesList: RecyclerView = itemView.findViewById(R.id.rv_categories)
    /**
     * Set only while a categories section is bound; the view-all listener reads it at tap time.
     */
    private var categoryAdapter: CategoryAdapter? = null

    init {
        // Set once per holder; it reads viewAll and categoryAdapter when tapped, so it follows
        // whichever section was bound last.
        viewAllButton()?.setOnClickListener {
            val deeplink = viewAll?.deeplink ?: return@setOnClickListener
            // Writes the chosen category's name into the section's own deeplink object before
            // handing it on, so the change stays on that model.
            categoryAdapter?.getSelectedCategory()?.let { deeplink.paramTwo = it.name }
            callback.onViewAllSelected(deeplink)
        }
    }

    override fun bind(option: WelleNiaModel) {
        // A payload of another model gives a null section: the header hides and every adapter gets
        // an empty list.
        val section = option.data?.data as? CardSectionModel
        setHeaderTitle(section?.title)
        setViewAll(section?.viewAll)
        // The CTA is never shown for these sections.
        ctaView()?.visibility = View.GONE
        val key = option.cacheKey
        // The holder's position and the section's cacheKey are handed to most adapters below.
        val index = absoluteAdapterPosition
        // Reset on every bind because holders are recycled; only CAROUSEL_CATEGORIES_CARD sets
        // them again.
        categoryAdapter = null
        categoriesList.visibility = View.GONE
        val type = CardType.getInstance(option.type)
        // Pager types; null for every other type, which leaves the pager hidden.
        val pages: PagerAdapter? = when (type) {
            CardType.PURCHASE_COURSE_DESIGN_CARD -> PurchaseCoursePagerAdapter(context, items(section), key, index)
            CardType.PURCHASE_COURSE_DESIGN_CARD_NEW -> PurchaseCourseCardAdapter(context, items(section), callback, key, index)
            CardType.CAROUSEL_PURCHASE_CARD_V2 -> PurchasedCoursesPagerAdapter(context, items(section), callback, key, index)
            CardType.BUY_NOW_PAYMENT_CARD -> DynamicCardPagerAdapter(context, items(section), callback, key, index)
            CardType.CAROUSEL_CARDS_WITH_TEXT_1 -> CarouselPagerAdapter(context, items(section), key, index)
            CardType.CAROUSEL_CARDS_WITH_TEXT_2 -> CarouselCardsAdapter(context, items(section), key, index)
            CardType.CAROUSEL_CARDS_WITH_TEXT_4_ANNOUNCEMENT -> AnnouncementPagerAdapter(context, items(section), key, index)
            // Where T isn't written, Kotlin infers it from the adapter's parameter type.
            CardType.CONTINUE -> ContinueLearningPagerAdapter(context, items<ContentResponseModel>(section), key, index)
            CardType.LIVE -> LiveClassPagerAdapter(context, items<LiveClassResponse>(section), null, key, index)
            CardType.UPCOMING_LIVE_CLASSES -> UpcomingLivePagerAdapter(context, items<UpcomingLiveModel>(section), true, false, key, index)
            CardType.MYSCHEDULE_CARD -> ScheduleCardPagerAdapter(context, items<ItemYourScheduleCardsDataModel>(section), callback)
            else -> null
        }
        val horizontal = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val vertical = LinearLayoutManager(context)
        // List types, each with its layout manager; a type in neither when shows only the header.
        val (layout, list) = when (type) {
            CardType.RECENTLY_ADDED_COURSE_DESIGN_CARD_NEW -> vertical to CourseCardAdapter(context, items(section), callback)
            CardType.COURSE_IMAGE_CAROUSEL_V2 -> horizontal to CourseImageCardsAdapter(items(section), key)
            CardType.IMAGE_CAROUSEL_TITLE_TAG ->
                horizontal to CarouselFeaturedAdapter(context, items<CarouselFeaturedCardContentModel>(section), index, key, key, callback, index)
            CardType.COURSE_IMAGE_CAROUSEL_NEW -> horizontal to FeaturedCoursesAdapter(context, items<CarouselCardItemNew>(section), key.orEmpty(), key)
            // Two rows that scroll sideways, with the cards placed into them in staggered fashion.
            CardType.STAGGERED_TEXT -> StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL) to
                StaggeredTextAdapter(context, items<StaggeredTextItemModel>(section), key, key, index)
            CardType.ACTION_CAROUSEL, CardType.ACTION_CAROUSEL_V2 ->
                horizontal to ActionCarouselAdapter(context, ActionCarouselModel().apply { cards = items(section) }, section?.title, key, index)
            CardType.CAROUSEL_CARDS_WITH_TEXT_3 -> horizontal to CarouselCardAdapter(context, items(section), { }, 0, key, index)
            CardType.CAROUSEL_EVENTS -> horizontal to EventCarouselAdapter(context, items(section), key, index)
            CardType.CAROUSEL_CATEGORIES_CARD -> {
                // The category row is shown only when the section has categories; the subcategory
                // cards show in any case.
                section?.categories?.takeIf { it.isNotEmpty() }?.let {
                    categoryAdapter = CategoryAdapter(it, HashMap())
                    categoriesList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    categoriesList.adapter = categoryAdapter
                    categoriesList.visibility = View.VISIBLE
                }
                horizontal to SubcategoryAdapter(context, items(section), callback, key, HashMap())
            }
            CardType.LISTING_WITHOUT_FILTER_SORT -> vertical to EnquiryCardAdapter(context, items<ListingWithoutFilterItemModel>(section), index)
            CardType.STATS_TILES_CARD, CardType.STATS_TILES_CARD_V2, CardType.STATS_TILES_HORIZONTAL ->
                horizontal to StatsTilesAdapter(context, items<StatsTilesItem>(section), section?.screenName, index, key)
            CardType.ONBOARDING_PROGESS -> vertical to OnboardingTrackAdapter(context, items<OnboardingModel.OnboardingTrack>(section))
            CardType.LISTING_VIDEOS -> horizontal to KycVideoAdapter(context, items<KycVideoModel.KycVideoData>(section), R.layout.item_kyc_video)
            else -> null to null
        }
        // Each widget is visible exactly when it has an adapter; both are reset on each bind, so
        // no adapter from a previous section stays.
        pager.visibility = if (pages != null) View.VISIBLE else View.GONE
        pager.adapter = pages
        rv()?.visibility = if (list != null) View.VISIBLE else View.GONE
        // A type with no list also leaves the layout manager null.
        rv()?.layoutManager = layout
        rv()?.adapter = list
    }

    /** The section's cards as the card model of its type. */
    private inline fun <reified T> items(section: CardSectionModel?): ArrayList<T> =
        section?.items?.let { gson.fromJson<ArrayList<T>>(it, TypeToken.getParameterized(ArrayList::class.java, T::class.java).type) }
            ?: ArrayList()

    /** The course cards of a course-image carousel. */
    private inner class CourseImageCardsAdapter(private val cards: ArrayList<CardResponseModel>, private val cacheKey: String?) :
        RecyclerView.Adapter<CourseImageCardViewHolder>() {
        override fun getItemCount() = cards.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CourseImageCardViewHolder(CourseImageCardBinding.inflate(LayoutInflater.from(parent.context), parent, false), callback, cacheKey)
        override fun onBindViewHolder(holder: CourseImageCardViewHolder, position: Int) = holder.bindCard(cards[position])
    }

    private companion object {
        /**
         * One Gson shared by all holders of this class.
         */
        val gson = Gson()
    }
}

/*
 * Loads server-driven home cards and checks what each section shows, what it opens and what it
 * sends back. openHome starts one test server per test from seed(), with the homeCards built by
 * the companion's section() and web() helpers. It then signs in, builds the home activity and
 * waits until the card list has items. Later calls in the same test reuse that server, so a second
 * openHome shows what the server kept. section() scrolls the outer list to a section, card() picks
 * a page of a pager or a row of an inner list, and started() drains the activities launched since
 * the last call, of which openedUrl() expects exactly one.
 */
package app.wellenia

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.cards.CategoryAdapter
import co.classplus.app.data.model.wellenia.courseIn.CategoryItem
import app.common.BaseHomeActivity
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.common.webview.WebViewActivity
import co.classplus.app.ui.tutor.feemanagement.PaymentsActivity
import co.classplus.app.ui.tutor.grow.MarketingCollateralActivity
import co.rios.vmkev.R
import co.rios.vmkev.signIn
import co.rios.vmkev.startServer
import co.rios.vmkev.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import com.google.gson.JsonParser
import server.StubServer
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class HomeCardsTest {

    /**
     * Nullable so the After hook can skip tests that never opened home; the first openHome sets it
     * and later calls reuse it.
     */
    private var server: StubServer? = null
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication
    /**
     * Replaced on each openHome, so cards() and section() always read from the newest home
     * activity.
     */
    private lateinit var home: BaseHomeActivity

    @After
    fun stopServer() {
        server?.stop()
    }

    /** Signs in [mobile] against a server with these sections and opens home once they show. */
    private fun openHome(sections: String = "", mobile: String = "9000000001"): BaseHomeActivity {
        // Reuses the running server if there is one, so answers and ratings posted earlier in the
        // test are still there; the sections argument is then ignored, which is why repeat calls
        // pass none.
        val server = this.server ?: startServer(app, seed(sections)).also { server = it }
        signIn(app, server, mobile)
        home = Robolectric.buildActivity(BaseHomeActivity::class.java).setup().get()
        // Elvis binds tighter than >, so a missing adapter counts as zero items and the wait goes
        // on.
        waitUntil { cards().adapter?.itemCount ?: 0 > 0 }
        // Drains the activities started while home opened, so the first started() in a test sees
        // only what its own taps launched.
        started()
        return home
    }

    /**
     * The outer list, with one item per visible section.
     */
    private fun cards() = home.findViewById<RecyclerView>(R.id.rv_home_cards)

    /** The view of section [index], scrolled into sight. */
    private fun section(index: Int): View {
        // the scroll is asked for again until the section shows, in case a later layout of the list dropped it
        waitUntil { cards().findViewHolderForAdapterPosition(index) != null || cards().scrollToPosition(index).let { false } }
        return cards().findViewHolderForAdapterPosition(index)!!.itemView
    }

    /** Card [index] of a section: a pager's page or a list's row. */
    private fun card(section: View, index: Int = 0): View {
        val pager = section.findViewById<ViewPager?>(R.id.vp_cards)
        // A pager is used when it exists and is visible; otherwise the section's inner
        // RecyclerView holds the cards.
        if (pager?.visibility == View.VISIBLE) {
            pager.currentItem = index
            // Pages are laid side by side, one pager width apart, so page index starts at left =
            // index × width; for example, page 2 of a pager 300 pixels wide starts at 600. The
            // wait ends once that page has been laid out.
            waitUntil { (0 until pager.childCount).any { pager.getChildAt(it).left == index * pager.width } }
            return (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == index * pager.width }
        }
        val list = section.findViewById<RecyclerView>(R.id.rv_cards)
        // A row is scrolled to and awaited before its holder is read, since rows outside the
        // viewport have no holder.
        list.scrollToPosition(index)
        waitUntil { list.findViewHolderForAdapterPosition(index) != null }
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The activities started since the last call, oldest first. */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()

    /**
     * single throws unless exactly one activity was started since the last drain, so each tap must
     * open exactly one screen, and a web view with EXTRA_URL at that.
     */
    private fun openedUrl() = started().single().getStringExtra(WebViewActivity.EXTRA_URL)

    @Test
    fun courseCarouselsShowTheirCoursesAndOpenThem() {
        // Seven course-style sections with one card each; the expected list below matches them by
        // index.
        openHome("""
            ${section("INFO_3", """{"items": [{"heading": "Algebra", "emblem": {"text": "Buy", "deeplink": ${web("info3")}}}]}""")},
            ${section("INFO_4", """{"items": [{"heading": "Geometry", "tagsArray": [{"text": "New"}, {"text": "Live"}],
                "cta": {"text": "Buy now", "deeplink": ${web("info4")}}}]}""")},
            ${section("INFO_5", """{"items": [{"heading": "Trigonometry", "tagsArray": [{"text": "Bestseller"}], "deeplink": ${web("info5")}}]}""")},
            ${section("CAROUSEL_PURCHASE_CARD_V2", """{"items": [{"heading": "My calculus", "cta": {"text": "Open", "deeplink": ${web("purchased")}}}]}""")},
            ${section("COURSE_IMAGE_CAROUSEL_V2", """{"items": [{"heading": "Statistics", "tagsArray": [{"text": "Hot"}], "cta": {"text": "View", "deeplink": ${web("image")}}}]}""")},
            ${section("IMAGE_CAROUSEL_TITLE_TAG", """{"items": [{"footer": {"heading": "Recently added"}, "tag": {"heading": "NEW"}, "deeplink": ${web("featured")}}]}""")},
            ${section("COURSE_IMAGE_CAROUSEL_NEW", """{"items": [{"heading": "Featured physics", "deeplink": ${web("featuredNew")}}]}""")}
        """)
        val expected = listOf(
            Triple("tv_course_title", "Algebra", "info3"), Triple("tv_course_title", "Geometry", "info4"),
            Triple("tv_heading", "Trigonometry", "info5"), Triple("tv_course_title", "My calculus", "purchased"),
            Triple("tv_heading", "Statistics", "image"), Triple("tv_heading", "Recently added", "featured"),
            Triple("tv_heading", "Featured physics", "featuredNew"))
        expected.forEachIndexed { index, (id, heading, url) ->
            val card = card(section(index))
            // The heading view's id differs from layout to layout, so it is looked up by name at
            // run time.
            assertEquals(heading, text(card, app.resources.getIdentifier(id, "id", app.packageName)))
            card.performClick()
            // The heading is the assertion message, so a failure names the card that opened the
            // wrong page.
            assertEquals(heading, "https://example.com/$url", openedUrl())
        }
        // tags of the course cards
        for ((index, tags) in listOf(1 to listOf("New", "Live"), 2 to listOf("Bestseller"), 4 to listOf("Hot"))) {
            val list = card(section(index)).findViewById<RecyclerView>(R.id.rv_tags)
            waitUntil { list.childCount == tags.size }
            assertEquals(tags, (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
        }
    }

    @Test
    fun requestCardAnswersReachTheServerAndStay() {
        openHome(section("CAROUSEL_CARDS_WITH_TEXT_3", """{"items": [
            {"heading": "Join request: Ravi", "cta": {"deeplink": {"screen": "UTIL_CARD_ACTION", "paramOne": "req-1"}}},
            {"heading": "Join request: Priya", "cta": {"deeplink": {"screen": "UTIL_CARD_ACTION", "paramOne": "req-2"}}}]}"""))
        // Two request cards in one section, both taken before either is answered.
        val first = card(section(0), 0)
        val second = card(section(0), 1)
        // Accept on the first card and reject on the second must each set that card's own emblem
        // at once, before any server reply is awaited.
        first.findViewById<View>(R.id.iv_accept).performClick()
        second.findViewById<View>(R.id.iv_reject).performClick()
        assertEquals("Accepted", text(first, R.id.tv_emblem))
        assertEquals("Rejected", text(second, R.id.tv_emblem))
        waitUntil { server!!.requests.count { it == "POST v2/home/cards/actions" } == 2 }
        // Rebinding the inner list shows that the answers are held in the data and not only in the
        // views that were tapped.
        section(0).findViewById<RecyclerView>(R.id.rv_cards).adapter!!.notifyDataSetChanged()
        assertEquals(listOf("Accepted", "Rejected"), (0..1).map { text(card(section(0), it), R.id.tv_emblem) })
        // An answered card hides its accept and reject buttons.
        assertEquals(View.GONE, card(section(0), 0).findViewById<View>(R.id.ll_accept_reject).visibility)

        // a fresh home shows each card's own answer, from the server
        openHome()
        for ((index, answer) in listOf(0 to "Accepted", 1 to "Rejected")) {
            val card = card(section(0), index)
            assertEquals(answer, text(card, R.id.tv_emblem))
            assertEquals(View.GONE, card.findViewById<View>(R.id.ll_accept_reject).visibility)
        }
    }

    @Test
    fun buyNowChecksOutThroughBillingOrOpensTheCourse() {
        // Escaped JSON: paramFour carries a string holding the course info, not a nested object.
        val info = """{\"courseList\": [7], \"courseName\": \"Algebra\", \"currentAmount\": \"999\"}"""
        openHome(section("INFO_6", """{"items": [
            {"heading": "Algebra", "emblem3": {"text": "Rs 999"}, "cta": {"deeplink": ${web("course/7")}},
             "cta2": {"text": "Buy now", "deeplink": {"screen": "PAYMENT_CHECKOUT", "paramOne": "course-7", "paramFour": "$info"}}},
            {"heading": "Geometry", "cta": {"deeplink": ${web("course/8")}}, "cta2": {"text": "Details", "deeplink": ${web("other")}}}]}"""))
        val algebra = card(section(0), 0)
        // The price comes from emblem3.
        assertEquals("Rs 999", text(algebra, R.id.tv_disc_price))
        algebra.findViewById<View>(R.id.tv_purchase_course).performClick()
        // A checkout that does not complete shows the not-done message and opens no screen; the
        // click is still logged with the price and course id taken from paramFour.
        assertEquals(app.getString(R.string.payment_not_done), ShadowToast.getTextOfLatestToast())
        val click = ShadowLog.getLogsForTag("Analytics").last().msg
        assertTrue(click, click.contains("course_price=999") && click.contains("course_id=7"))
        assertEquals(0, started().size)
        // A tap on the card body opens the card's cta link.
        algebra.performClick()
        assertEquals("https://example.com/course/7", openedUrl())
        // Without a checkout link in cta2, the purchase button opens the card's own cta link and
        // not cta2's.
        card(section(0), 1).findViewById<View>(R.id.tv_purchase_course).performClick()
        assertEquals("https://example.com/course/8", openedUrl())
    }

    @Test
    fun textCarouselsAnnouncementsChipsAndTilesOpenTheirLinks() {
        // Five text-card sections, each checked for its heading, its link and its badge; the
        // heading's view id is given for each layout.
        openHome("""
            ${section("CAROUSEL_CARDS_WITH_TEXT_1", """{"items": [{"heading": "Homework due", "footer1": {"heading": "Tomorrow"},
                "emblem1": {"text": "Maths", "color": "ffffff"}, "deeplink": ${web("homework")}}]}""")},
            ${section("CAROUSEL_CARDS_WITH_TEXT_2", """{"items": [{"heading": "Olympiad", "emblem": {"text": "Free"}, "deeplink": ${web("olympiad")}}]}""")},
            ${section("CAROUSEL_CARDS_WITH_TEXT_4_Announcement", """{"items": [{"description": "Holiday on Friday",
                "emblem2": {"text": "Today"}, "cta": {"deeplink": ${web("notice")}}}]}""")},
            ${section("STAGGERED_TEXT", """{"items": [{"heading": "Algebra", "deeplink": ${web("topic/algebra")}}, {"heading": "Calculus", "deeplink": ${web("topic/calculus")}}]}""")},
            ${section("ACTION_CAROUSEL", """{"title": "Exams", "items": [{"heading": "JEE", "cta": {"deeplink": ${web("exam/jee")}}}]}""")}
        """)
        val expected = listOf(Triple(R.id.tv_heading, "Homework due", "homework"), Triple(R.id.heading, "Olympiad", "olympiad"),
            Triple(R.id.description, "Holiday on Friday", "notice"), Triple(R.id.heading, "Algebra", "topic/algebra"),
            Triple(R.id.heading, "JEE", "exam/jee"))
        expected.forEachIndexed { index, (id, heading, url) ->
            val card = card(section(index))
            assertEquals(heading, text(card, id))
            card.performClick()
            assertEquals(heading, "https://example.com/$url", openedUrl())
        }
        // Each layout shows its badge text in a view of its own.
        assertEquals("Maths", text(card(section(0)), R.id.tvEmblem1))
        assertEquals("Free", text(card(section(1)), R.id.tvEmblem))
        assertEquals("Today", text(card(section(2)), R.id.emblem2_text))
        // The staggered section's second chip opens its own topic, so clicks are bound to each
        // item.
        card(section(3), 1).performClick()
        assertEquals("https://example.com/topic/calculus", openedUrl())
    }

    @Test
    fun eventsShowTheirStatusAndLiveClassesCanBeJoinedWhenLive() {
        // the device's clock (DateUtils.isToday) reads the same time as the app's Calendar
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        val now = System.currentTimeMillis()
        fun date(millis: Long) = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(millis))
        fun time(millis: Long) = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(millis))
        // Builds a TIMESERIES event with local date and time strings; the end date and time are
        // added only when end is given.
        fun event(heading: String, start: Long, end: Long? = null) = """{"heading": "$heading", "statusType": "TIMESERIES",
            "startDate": "${date(start)}", "startTime": "${time(start)}",
            ${end?.let { "\"endDate\": \"${date(it)}\", \"endTime\": \"${time(it)}\"," } ?: ""} "deeplink": ${web("event/$heading")}}"""
        // One hour in milliseconds.
        val hour = 3_600_000L
        // the ongoing event starts and ends today, also within an hour of midnight
        val midnight = Calendar.getInstance().apply { timeInMillis = now; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        val dayEnd = Calendar.getInstance().apply { timeInMillis = midnight; add(Calendar.DAY_OF_MONTH, 1) }.timeInMillis - 1000
        openHome("""
            ${section("CAROUSEL_EVENTS", """{"items": [
                {"heading": "Fair", "statusType": "TEXT", "statusText": "Registrations open", "footer": {"heading": "Hall 2", "deeplink": ${web("map")}}},
                ${event("Quiz", now - hour)}, ${event("Debate", now + 24 * hour)}, ${event("Talk", now + 120_000)},
                ${event("Workshop", maxOf(now - hour, midnight), minOf(now + hour, dayEnd))}]}""")},
            ${section("CONTINUE", """{"items": [{"heading": "Quadratics", "progress": 40, "deeplink": ${web("content/quadratics")}}]}""")},
            ${section("LIVE_SESSION", """{"items": [{"heading": "Doubt session", "deeplink": ${web("live/doubts")}}]}""")},
            ${section("CAROUSEL_CARDS_WITH_TEXT_4", """{"items": [
                {"title": "Algebra live", "scheduleTime": ${now - 300_000}, "liveCard": {"cta": {"text": "Join", "deeplink": ${web("live/algebra")}}}},
                {"title": "Physics live", "scheduleTime": ${now + 600_000}, "liveCard": {"cta": {"text": "Join", "deeplink": ${web("live/physics")}}}}]}""")}
        """)
        // Statuses in seed order: fixed text; an event an hour past with no end reads Completed;
        // one a day ahead shows its date; one two minutes ahead counts down; and the one under way
        // reads Ongoing.
        val statuses = (0..4).map { text(card(section(0), it), R.id.tvStatus) }
        assertEquals("Registrations open", statuses[0])
        assertEquals("Completed", statuses[1])
        assertEquals("On " + SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date(now + 24 * hour)), statuses[2])
        // Two minutes ahead reads 2m, or 1m if a little time has passed before the status is
        // worked out.
        assertTrue(statuses[3], statuses[3].matches(Regex("Starts in 0h [12]m")))
        assertEquals("Ongoing", statuses[4])
        // The footer's date row opens the footer's own link, separate from the card's.
        card(section(0), 0).findViewById<View>(R.id.ll_Date).performClick()
        assertEquals("https://example.com/map", openedUrl())
        card(section(0), 1).performClick()
        assertEquals("https://example.com/event/Quiz", openedUrl())

        val learning = card(section(1))
        // The progress bar takes the progress value from the card data.
        assertEquals(40, learning.findViewById<android.widget.ProgressBar>(R.id.pb_view_progress).progress)
        learning.performClick()
        assertEquals("https://example.com/content/quadratics", openedUrl())
        card(section(2)).performClick()
        assertEquals("https://example.com/live/doubts", openedUrl())

        // the class that started can be joined; the next one shows its button when it starts
        val live = card(section(3), 0).findViewById<TextView>(R.id.tv_upcoming_go_live)
        // Scheduled five minutes ago, so the join button already shows.
        assertEquals(View.VISIBLE, live.visibility)
        live.performClick()
        assertEquals("https://example.com/live/algebra", openedUrl())
        val next = card(section(3), 1).findViewById<TextView>(R.id.tv_upcoming_go_live)
        assertEquals(View.GONE, next.visibility)
        // Advancing the main looper eleven minutes moves past the second class's start, ten
        // minutes ahead, so its join button must appear with the cta text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11))
        assertEquals(View.VISIBLE, next.visibility)
        assertEquals("Join", next.text.toString())
    }

    @Test
    fun scheduleCardsFollowTheClockAndShareTheirLink() {
        // The first card's timeStamp1 is an hour ahead, so it shows its before-state; the second's
        // was an hour ago, so it shows its after-state.
        val now = System.currentTimeMillis()
        val hour = 3_600_000L
        openHome(section("myschedule_card", """{"items": [
            {"timeStamp1": ${now + hour}, "shareLink": "https://example.com/s/1",
             "beforeTimeStamp1": {"heading": "Maths class", "footer": {"heading": "Today", "text1": "Starts ", "epoch1": ${now + hour}},
                "cta": {"text": "Remind me", "deeplink": ${web("remind")}}, "deeplink": ${web("class/maths")}},
             "afterTimeStamp1": {"heading": "Maths class is live"}},
            {"timeStamp1": ${now - hour}, "timeStamp2": ${now + hour},
             "beforeTimeStamp1": {"heading": "Physics class"},
             "afterTimeStamp1": {"heading": "Physics class is live", "footer": {"heading": "Now", "epoch1": ${now - hour}}}}]}"""))
        val maths = card(section(0), 0)
        assertEquals("Maths class", text(maths, R.id.tv_heading))
        assertTrue(text(maths, R.id.tv_footer).startsWith("Starts "))
        // The cta, the card body and the share button each have their own click target and link.
        maths.findViewById<View>(R.id.tv_cta).performClick()
        assertEquals("https://example.com/remind", openedUrl())
        maths.findViewById<View>(R.id.click_area).performClick()
        assertEquals("https://example.com/class/maths", openedUrl())
        maths.findViewById<View>(R.id.btn_share).performClick()
        // Sharing goes through a chooser whose wrapped intent carries the share link as
        // EXTRA_TEXT.
        val share = started().single()
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals("https://example.com/s/1", share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))

        val physics = card(section(0), 1)
        assertEquals("Physics class is live", text(physics, R.id.tv_heading))
        // The after-state footer, built from epoch1 with no text1, must not contain the word null.
        assertTrue(text(physics, R.id.tv_footer), !text(physics, R.id.tv_footer).contains("null"))
    }

    @Test
    fun subcategoriesFilterTheCoursesAndCategoriesArePicked() {
        // Each chip's deeplink is a SUBCATEGORY screen whose paramOne is the lower-cased name,
        // which matches the courses' subcategoryId.
        fun chip(name: String) = """{"text": "$name", "deeplink": {"screen": "SUBCATEGORY", "paramOne": "${name.lowercase()}"}}"""
        openHome("""
            ${section("CAROUSEL_CATEGORIES_CARD", """{"title": "Subjects", "viewAll": {"text": "All categories", "deeplink": ${web("categories")}},
                "categories": [{"name": "School"}, {"name": "College"}],
                "items": [${chip("Maths")}, ${chip("Physics")}, {"viewAll": {"text": "All subjects", "deeplink": ${web("subjects")}}}]}""")},
            ${section("INFO_5", """{"items": [{"heading": "Algebra", "subcategoryId": "maths"}, {"heading": "Optics", "subcategoryId": "physics"}]}""")}
        """)
        fun courses(): List<String> {
            val list = section(1).findViewById<RecyclerView>(R.id.rv_cards)
            // Reads every course heading by scrolling to each row in turn.
            return (0 until list.adapter!!.itemCount).map { text(card(section(1), it), R.id.tv_heading) }
        }
        // Waits for the given total of home-card loads and then for the course count, since each
        // chip tap fetches the cards again.
        fun reloaded(loads: Int, courses: Int) {
            waitUntil { server!!.requests.count { it.startsWith("GET v2/home/cards") } == loads }
            waitUntil { section(1).findViewById<RecyclerView>(R.id.rv_cards).adapter?.itemCount == courses }
        }
        // A selected chip has a left compound drawable; an unselected one has none.
        fun chipSelected(index: Int) = card(section(0), index).findViewById<TextView>(R.id.tv_name).compoundDrawables[0] != null
        assertEquals(listOf("Algebra", "Optics"), courses())

        // Selecting Maths fetches again and leaves one course; tapping it again clears the
        // selection and fetches both.
        card(section(0), 0).performClick()
        reloaded(2, 1)
        assertEquals(listOf("Algebra"), courses())
        assertTrue(chipSelected(0))
        card(section(0), 0).performClick()
        reloaded(3, 2)
        assertEquals(listOf("Algebra", "Optics"), courses())
        assertTrue(!chipSelected(0))
        // Index 2 is the view-all item in the chip list, and it opens its own link.
        card(section(0), 2).performClick()
        assertEquals("https://example.com/subjects", openedUrl())

        // categories: nothing chosen yet, then one
        val categories = section(0).findViewById<RecyclerView>(R.id.rv_categories)
        val picker = categories.adapter as CategoryAdapter
        // Nothing is selected before any category is tapped.
        assertNull(picker.getSelectedCategory())
        section(0).findViewById<View>(R.id.tv_view_all).performClick()
        assertEquals("https://example.com/categories", openedUrl())
        categories.scrollToPosition(1)
        waitUntil { categories.findViewHolderForAdapterPosition(1) != null }
        // Tapping the second category selects it and shows its indicator.
        categories.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { true }
        assertEquals("College", picker.getSelectedCategory()?.name)
        assertEquals(View.VISIBLE, categories.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.selected_indicator).visibility)

        // a new, shorter list with nothing chosen; the adapter's own list given back
        picker.updateCategories(arrayListOf(CategoryItem().apply { name = "Arts" }))
        assertNull(picker.getSelectedCategory())
        val own = arrayListOf(CategoryItem().apply { name = "School" }, CategoryItem().apply { name = "College" })
        // Passing the adapter the list it already holds must not empty it: both items stay.
        assertEquals(2, CategoryAdapter(own, HashMap()).apply { updateCategories(own) }.itemCount)
    }

    @Test
    fun listingsPaymentsTilesChecklistAndVideosOpenTheirLinks() {
        openHome("""
            ${section("LISTING_WITHOUT_FILTER_SORT", """{"title": "Enquiries", "viewAll": {"deeplink": ${web("enquiries")}},
                "items": [{"heading": "Neha", "status": {"text": "Open"}, "deeplink": ${web("enquiry/1")}}]}""")},
            ${section("PAYMENT_CAROUSEL_CARDS", """{"title": "Fees", "viewAll": {"deeplink": {"screen": "UTIL_PAYMENTS"}},
                "cta": {"text": "Record payment", "deeplink": ${web("record")}},
                "items": [{"heading": "Ravi", "footer": {"emblem1": {"text": "Due"}}, "deeplink": ${web("fee/ravi")}}]}""")},
            ${section("STATS_TILES", """{"screenName": "SCREEN_GROW", "items": [
                {"heading": "Videos", "deeplink": {"screen": "SCREEN_MARKETING_COLLATERAL", "paramOne": "1"}},
                {"heading": "Payments", "deeplink": {"screen": "UTIL_PAYMENTS"}}]}""")},
            ${section("ONBOARDING_PROGESS", """{"items": [{"heading": "Create a batch", "emblem": {"text": "Next", "bgColor": "#6FBA00"},
                "deeplink": ${web("help/batch")}}]}""")},
            ${section("LISTING_VIDEOS", """{"items": [{"title": "Verify your account", "emblem1": {"text": "2 min", "bgColor": "#333333"},
                "deeplinkModel": ${web("video/kyc")}}]}""")}
        """)
        val enquiry = card(section(0))
        assertEquals("Open", text(enquiry, R.id.tv_status_text))
        enquiry.performClick()
        assertEquals("https://example.com/enquiry/1", openedUrl())
        section(0).findViewById<View>(R.id.tv_view_all).performClick()
        assertEquals("https://example.com/enquiries", openedUrl())

        val payment = card(section(1))
        // The payment card's badge comes from footer.emblem1.
        assertEquals("Due", text(payment, R.id.emblem1))
        payment.performClick()
        assertEquals("https://example.com/fee/ravi", openedUrl())
        section(1).findViewById<View>(R.id.tv_cta).performClick()
        assertEquals("https://example.com/record", openedUrl())
        // The payments view-all uses UTIL_PAYMENTS, which opens the payments screen and not a web
        // view.
        section(1).findViewById<View>(R.id.tv_view_all).performClick()
        assertEquals(PaymentsActivity::class.java.name, started().single().component!!.className)

        card(section(2), 0).performClick()
        val collateral = started().single()
        assertEquals(MarketingCollateralActivity::class.java.name, collateral.component!!.className)
        // The collateral screen is built from the intent the tile started, so the content shown
        // for paramOne 1 can be checked.
        val screen = Robolectric.buildActivity(MarketingCollateralActivity::class.java, collateral).setup().get()
        assertEquals("Edit and share videos", text(screen.window.decorView, R.id.tv_content))
        // The second tile opens the payments screen through UTIL_PAYMENTS.
        card(section(2), 1).performClick()
        assertEquals(PaymentsActivity::class.java.name, started().single().component!!.className)

        val step = card(section(3))
        // The onboarding step shows its emblem text as the label.
        assertEquals("Next", text(step, R.id.title_label_heading))
        step.performClick()
        assertEquals("https://example.com/help/batch", openedUrl())
        val video = card(section(4))
        assertEquals("2 min", text(video, R.id.tv_emblem1))
        video.performClick()
        assertEquals("https://example.com/video/kyc", openedUrl())
    }

    @Test
    fun gamesShareAndOneTapCourseRating() {
        openHome("""
            ${section("GAMES_LISTING", """{"title": "Play and learn", "viewAll": {"deeplink": ${web("games")}}, "contents": [
                {"title": "Number ninja", "description": "Quick sums", "cta": {"text": "Play", "deeplink": ${web("game/ninja")}}},
                {"title": "Word hunt", "description": "Find the words", "cta": {"text": "Play", "deeplink": ${web("game/words")}}}]}""")},
            ${section("SHARE", """{"title": "Invite friends", "heading": "Learn together", "emblem1": {"text": "Share", "deeplink": ${web("invite")}}}""")},
            ${section("FEEDBACK_CONTENT_RATING", """{"heading": "How is Algebra?", "cta": {"text": "I like it",
                "deeplink": {"screen": "UTIL_CARD_ACTION", "paramOne": "rate-algebra"}}}""")}
        """)
        val games = section(0)
        // The heading and the play link follow the picker's current game.
        assertEquals("Number ninja", text(games, R.id.games_heading))
        games.findViewById<View>(R.id.ll_play).performClick()
        assertEquals("https://example.com/game/ninja", openedUrl())
        // Scrolling the game picker to the second game must switch the heading, the description
        // and the play link to that game.
        games.findViewById<RecyclerView>(R.id.picker).scrollToPosition(1)
        waitUntil { text(games, R.id.games_heading) == "Word hunt" }
        assertEquals("Find the words", text(games, R.id.games_sub_heading))
        games.findViewById<View>(R.id.ll_play).performClick()
        assertEquals("https://example.com/game/words", openedUrl())
        games.findViewById<View>(R.id.tv_view_all).performClick()
        assertEquals("https://example.com/games", openedUrl())

        val share = section(1)
        assertEquals("Learn together", text(share, R.id.tv_heading))
        share.findViewById<View>(R.id.ll_change).performClick()
        assertEquals("https://example.com/invite", openedUrl())

        // The text colour the rating button must have once rated; toInt keeps the full 32-bit ARGB
        // pattern.
        val rated = 0xFF008DEA.toInt()
        section(2).findViewById<View>(R.id.ll_cta).performClick()
        waitUntil { server!!.requests.count { it == "POST v2/home/cards/actions" } == 1 }
        assertEquals(rated, section(2).findViewById<TextView>(R.id.tv_cta).currentTextColor)
        // A second tap on a rated card must send nothing; the count check at the end covers this
        // tap and the one after the reload.
        section(2).findViewById<View>(R.id.ll_cta).performClick()
        // the rating is kept by the server: a fresh home shows it, and it is sent only once
        openHome()
        // The rated colour survives a fresh home, so it comes from the server's stored answer.
        assertEquals(rated, section(2).findViewById<TextView>(R.id.tv_cta).currentTextColor)
        section(2).findViewById<View>(R.id.ll_cta).performClick()
        waitUntil { true }
        assertEquals(1, server!!.requests.count { it == "POST v2/home/cards/actions" })
    }

    @Test
    fun sectionsFollowTheRoleAndAnswersAreEachUsers() {
        // userTypes limits a section to roles (user 1 has type 3, user 2 type 1), and userIds
        // limits a card to the users listed.
        openHome("""
            ${section("ACTION_CAROUSEL", """{"title": "Tutor tools", "items": []}""", "[3]")},
            ${section("ACTION_CAROUSEL", """{"title": "Study", "items": []}""", "[1]")},
            ${section("CAROUSEL_CARDS_WITH_TEXT_3", """{"title": "Invitations", "items": [
                {"heading": "Quiz league", "cta": {"deeplink": {"screen": "UTIL_CARD_ACTION", "paramOne": "league"}}},
                {"heading": "Tutors' meet", "userIds": [1], "cta": {"deeplink": {"screen": "UTIL_CARD_ACTION", "paramOne": "meet"}}}]}""")}
        """)
        fun titles() = (0 until cards().adapter!!.itemCount).map { text(section(it), R.id.tv_section_title) }
        // As user 1, the student-only section is left out.
        assertEquals(listOf("Tutor tools", "Invitations"), titles())
        // Both invitation cards show to user 1, including the one limited to user 1.
        assertEquals(2, section(1).findViewById<RecyclerView>(R.id.rv_cards).adapter!!.itemCount)
        card(section(1)).findViewById<View>(R.id.iv_accept).performClick()
        waitUntil { server!!.requests.count { it == "POST v2/home/cards/actions" } == 1 }

        // Answers are kept per user: user 1's accept must not hide user 2's buttons, and user 2
        // does not get the card limited to user 1.
        openHome(mobile = "9000000002")
        assertEquals(listOf("Study", "Invitations"), titles())
        val invitations = section(1).findViewById<RecyclerView>(R.id.rv_cards)
        assertEquals(1, invitations.adapter!!.itemCount)
        assertEquals(View.VISIBLE, card(section(1)).findViewById<View>(R.id.ll_accept_reject).visibility)
    }

    @Test
    fun answersToCardsTheUserHasNotGotOrWithoutValuesAreRefused() {
        openHome(section("CAROUSEL_CARDS_WITH_TEXT_3", """{"items": [{"heading": "Meet", "userIds": [1],
            "cta": {"deeplink": {"screen": "UTIL_CARD_ACTION", "paramOne": "meet"}}}]}""", "[3]"))
        val dataManager = app.dataManager
        // Returns 200 when the call succeeds, or else the status code of the server's error.
        fun send(body: String) = try {
            dataManager.sendCardAction(dataManager.getAccessToken(), JsonParser.parseString(body).asJsonObject).blockingGet()
            200
        } catch (e: RetrofitException) {
            e.statusCode
        }
        assertEquals(200, send("""{"paramOne": "meet", "variables": {"input": true}}"""))
        // 404 for an action with no matching card and 400 for a body without variables.
        assertEquals(404, send("""{"paramOne": "party", "variables": {"input": true}}"""))
        assertEquals(400, send("""{"paramOne": "meet"}"""))
        signIn(app, server!!, "9000000002")
        // Signed in as user 2, the card limited to user 1 is unknown, so the answer is refused
        // with 404.
        assertEquals(404, send("""{"paramOne": "meet", "variables": {"input": true}}"""))
    }

    @Test
    fun cardsTappedWhileTheirListIsRefreshedOpenNothing() {
        openHome("""
            ${section("LISTING_WITHOUT_FILTER_SORT", """{"items": [{"heading": "Neha", "deeplink": ${web("enquiry/1")}}]}""")},
            ${section("COURSE_IMAGE_CAROUSEL_NEW", """{"items": [{"heading": "Physics", "deeplink": ${web("physics")}}]}""")},
            ${section("ACTION_CAROUSEL", """{"items": [{"heading": "JEE", "cta": {"deeplink": ${web("exam/jee")}}}]}""")},
            ${section("SHARE", """{"heading": "Learn together", "emblem1": {"text": "Share", "deeplink": ${web("invite")}}}""")},
            ${section("FEEDBACK_CONTENT_RATING", """{"heading": "How is Algebra?", "cta": {"text": "I like it", "deeplink": ${web("rate")}}}""")}
        """)
        // Three card rows from inner lists plus the share and rating buttons, all taken before any
        // refresh.
        val taps = (0..2).map { card(section(it)) } + section(3).findViewById<View>(R.id.ll_change) + section(4).findViewById<View>(R.id.ll_cta)
        // Refreshing each inner list and then the outer list leaves these views stale; taps on
        // them must start nothing.
        taps.take(3).forEach { (it.parent as RecyclerView).adapter!!.notifyDataSetChanged() }
        cards().adapter!!.notifyDataSetChanged()
        taps.forEach { it.performClick() }
        assertEquals(0, started().size)
    }

    @Test
    fun recycledCourseCardsShowOnlyTheirOwnTags() {
        openHome("""
            ${section("INFO_5", """{"items": [{"heading": "Algebra", "tagsArray": [{"text": "New"}]}, {"heading": "Optics"}]}""")},
            ${section("COURSE_IMAGE_CAROUSEL_V2", """{"items": [{"heading": "Statistics", "tagsArray": [{"text": "Hot"}]}, {"heading": "Probability", "tagsArray": []}]}""")}
        """)
        for (index in 0..1) {
            // Brings the section's first card into layout before its holder is read.
            card(section(index))
            val list = section(index).findViewById<RecyclerView>(R.id.rv_cards)
            val holder = list.findViewHolderForAdapterPosition(0)!!
            val tags = holder.itemView.findViewById<RecyclerView>(R.id.rv_tags)
            assertEquals(1, tags.adapter!!.itemCount)
            @Suppress("UNCHECKED_CAST")
            (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, 1)
            assertEquals(0, tags.adapter?.itemCount ?: 0)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun badgesAndTilesShowTheirOwnColours() {
        // A data URI, so the tile's image loads without a network fetch.
        val picture = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg=="
        openHome("""
            ${section("INFO_4", """{"items": [{"heading": "Algebra", "emblem1": {"text": "20% off"}}]}""")},
            ${section("STATS_TILES", """{"items": [{"heading": "Videos", "imageUrl": "$picture"}, {"heading": "Payments", "bgColor": "#00AA00"}]}""")}
        """)
        val badge = card(section(0)).findViewById<View>(R.id.ll_coupon_discount)
        // Draws the badge background into an 8×8 bitmap and reads its middle pixel; native
        // graphics mode makes the drawing real.
        val pixel = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).also { badge.background.apply { setBounds(0, 0, 8, 8) }.draw(Canvas(it)) }.getPixel(4, 4)
        assertEquals(0xFFFC7C49.toInt(), pixel)
        // The discount text is white on the badge.
        assertEquals(Color.WHITE, badge.findViewById<TextView>(R.id.tv_coupon_discount).currentTextColor)

        card(section(1), 0)
        val tiles = section(1).findViewById<RecyclerView>(R.id.rv_cards)
        val holder = tiles.findViewHolderForAdapterPosition(0)!!
        val background = holder.itemView.findViewById<ImageView>(R.id.iv_bg_image)
        waitUntil { background.drawable != null }
        @Suppress("UNCHECKED_CAST")
        (tiles.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, 1)
        waitUntil { true }
        assertNull(background.drawable)
    }

    companion object {
        /**
         * Builds a UTIL_WEBVIEW deeplink whose paramOne is the page; openedUrl reads it back from
         * EXTRA_URL.
         */
        fun web(name: String) = """{"screen": "UTIL_WEBVIEW", "paramOne": "https://example.com/$name"}"""

        /**
         * Nests the section data under data twice and adds userTypes only when one is given, so a
         * section without it shows to every role.
         */
        fun section(type: String, data: String, userTypes: String = "") =
            """{"type": "$type", "cacheKey": "${type.lowercase()}_cache", ${if (userTypes.isEmpty()) "" else "\"userTypes\": $userTypes, "}"data": {"data": $data}}"""

        /**
         * openHome signs in user 1 by default; user 2 is the student used for the role and
         * per-user checks.
         */
        fun seed(sections: String) = """
            {"organization": {"id": 1, "name": "Test Academy", "drawerOptions": []},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "email": "a@x.in",
                "details": {"tutorId": 11, "premiumType": "individual", "premiumStatus": 1, "termsAccepted": 1}},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "email": "s@x.in",
                "details": {"studentId": 21}}],
             "homeCards": [$sections]}
        """
    }
}

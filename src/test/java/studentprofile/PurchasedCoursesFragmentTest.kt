/*
 * Checks the profile's courses tab under Robolectric with a seeded stub server. It covers the
 * row's title and price, opening course details, downloading a receipt through a bottom-sheet
 * option, and the empty states shown to a tutor and to the student. coursesOf signs in, opens the
 * profile for a user id and waits until either the list or the empty state is showing. Launched
 * activities and services are read back from the shadow application.
 */
package studentprofile

import android.view.View
import android.widget.TextView
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.common.store.CourseDetailsActivity
import co.classplus.app.ui.common.store.StoreActivity
import co.classplus.app.ui.common.userprofile.UserProfileActivity
import co.classplus.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService
import co.rios.vmkev.R
import co.rios.vmkev.signIn
import co.rios.vmkev.waitUntil
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class PurchasedCoursesFragmentTest {

    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication
    /**
     * Built per test instance, so each test starts with a fresh seeded server.
     */
    private val server = StubServer.start(app.getString(R.string.api_base_url), SEED)

    @After
    fun stopServer() = server.stop()

    private fun coursesOf(mobile: String, userId: Int): PurchasedCoursesFragment {
        signIn(app, server, mobile)
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java, UserProfileActivity.createIntent(app, userId)).setup().get()
        // Both views are looked up as nullable because they may not exist yet. The Elvis binds
        // tighter than the comparison, so a missing list counts as 0 children.
        waitUntil { profile.findViewById<View?>(R.id.empty_state)?.visibility == View.VISIBLE ||
            profile.findViewById<androidx.recyclerview.widget.RecyclerView?>(R.id.recycler_view)?.childCount ?: 0 > 0 }
        return profile.supportFragmentManager.findFragmentByTag("COURSES") as PurchasedCoursesFragment
    }

    @Test
    fun purchasedCoursesOpenAndTheirReceiptsDownload() {
        val tab = coursesOf("9000000001", 2)
        val list = tab.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        val row = list.getChildAt(0)
        // The price of 999 is shown with a rupee sign and two decimals.
        assertEquals(listOf("Algebra crash course", "₹999.00"), listOf(R.id.tv_title, R.id.tv_amount).map { row.findViewById<TextView>(it).text.toString() })
        row.performClick()
        val details = shadowOf(app).nextStartedActivity
        assertEquals(CourseDetailsActivity::class.java.name, details.component!!.className)
        // PARAM_ONE carries the course id 91 as a string.
        assertEquals("91", details.getStringExtra("PARAM_ONE"))

        // The storage permission is granted before the download option is tapped.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
        row.findViewById<View>(R.id.tv_date).performClick()
        (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(R.id.tv_option_1)!!.performClick()
        val service = shadowOf(app).nextStartedService
        assertEquals(DownloadPaymentReceiptService::class.java.name, service.component!!.className)
        // The download URL passed in the bundle is the purchase's receiptUrl from SEED.
        assertEquals("http://127.0.0.1:18080/files/c.pdf", service.getBundleExtra("param_bundle")!!.getString("param_download_url"))
    }

    @Test
    fun emptyStatesSayWhoBoughtNothing() {
        // the tutor sees that the student never bought a course
        val tutorView = coursesOf("9000000001", 4)
        // User 4 has no purchases, and the title names that user.
        assertEquals("Priya Shah has not purchased any courses", tutorView.requireView().findViewById<TextView>(R.id.title).text.toString())

        // the student is sent to the store
        val own = coursesOf("9000000004", 4)
        own.requireView().findViewById<View>(R.id.action).performClick()
        assertEquals(StoreActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    companion object {
        val SEED = """
            {"profileTabs": [{"tabCategory": "COURSES", "title": "Courses", "userTypes": [1]}],
             "profileSections": [], "storeCourses": [{"id": 91, "name": "Algebra crash course"}],
             "coursePurchases": [{"id": 701, "userId": 2, "courseId": 91, "name": "Algebra crash course", "price": 999,
               "purchasedOn": "2026-09-01T10:00:00.000Z", "receiptUrl": "http://127.0.0.1:18080/files/c.pdf"}],
             "organization": {"id": 1, "name": "Test Academy", "latestApkVersion": "1.0", "drawerOptions": []},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "details": {"premiumStatus": 1, "termsAccepted": 1}},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "details": {"studentId": 21}},
               {"id": 4, "name": "Priya Shah", "type": 1, "countryExt": "91", "mobile": "9000000004", "details": {"studentId": 22}}],
             "batches": [], "files": {}}
        """
    }
}

package app.freeresources.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.common.ResourceStatus
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity
import co.rios.vmkev.R
import co.rios.vmkev.openFromDrawer
import co.rios.vmkev.pull
import co.rios.vmkev.signIn
import co.rios.vmkev.startServer
import co.rios.vmkev.waitUntil
import databinding.FragmentStudyMaterialBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class StudyMaterialFragmentTest {

    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication

    @After
    fun stopServer() = server.stop()

    private fun fragment(activity: FragmentActivity, tag: String = FreeResourcesActivity.TAG) =
        activity.supportFragmentManager.findFragmentByTag(tag) as StudyMaterialFragment

    private fun vm(f: StudyMaterialFragment) = androidx.lifecycle.ViewModelProvider(f, f.vmFactory).get(StudyMaterialViewModel::class.java)

    private fun loaded(f: StudyMaterialFragment) = waitUntil { vm(f).folderStatus.value?.status == ResourceStatus.SUCCESS && !vm(f).isLoading }

    /** Home → drawer "Free resources", the root folder loaded. */
    private fun openFree(mobile: String, seed: String = SEED): StudyMaterialFragment {
        server = startServer(app, seed)
        signIn(app, server, mobile)
        val screen = openFromDrawer(app, "Free resources", FreeResourcesActivity::class.java)
        return fragment(screen).also { loaded(it) }
    }

    /** The rows shown: folder titles and file names. */
    private fun rows(f: StudyMaterialFragment): List<String> {
        val list = f.viewBinding.rvStudyMaterial
        return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            (row.findViewById<TextView>(R.id.tv_title) ?: row.findViewById(R.id.tv_file_name)).text.toString()
        }
    }

    private fun row(f: StudyMaterialFragment, text: String): View {
        val list = f.viewBinding.rvStudyMaterial
        return (0 until list.childCount).map { list.getChildAt(it) }.first { row ->
            (row.findViewById<TextView>(R.id.tv_title) ?: row.findViewById(R.id.tv_file_name)).text.toString() == text
        }
    }

    @Test
    fun browseFreeMaterialPagesRefreshesAndOpensASubFolder() {
        val seed = SEED.replace("\"folders\": [", "\"folders\": [" + (1..20).joinToString("") {
            "{\"id\": ${200 + it}, \"batchId\": 0, \"parentId\": 0, \"name\": \"Unit ${"%02d".format(it)}\", \"createdAt\": ${it}},"
        })
        val f = openFree("9000000002", seed)
        val views = f.viewBinding
        assertEquals("Total 23", views.layoutSection.tvTitle.text.toString())
        assertEquals(20, rows(f).size)
        assertEquals(listOf("Algebra", "Geometry", "Unit 20"), rows(f).take(3))
        // scrolled to the bottom: the next page
        views.nestedScrollView.scrollTo(0, views.rvStudyMaterial.bottom - views.nestedScrollView.height)
        android.view.ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }.invoke(views.nestedScrollView.viewTreeObserver)
        loaded(f)
        assertEquals(23, rows(f).size)
        assertEquals(listOf("Unit 01", "syllabus.pdf"), rows(f).takeLast(2))
        // a folder removed elsewhere is gone after a pull
        app.dataManager.run { signIn(app, server, "9000000001"); deleteStudyFolder(getAccessToken(), 201).blockingGet(); signIn(app, server, "9000000002") }
        views.swipeRefreshLayout.pull()
        loaded(f)
        assertEquals("Total 22", views.layoutSection.tvTitle.text.toString())
        // a student opens a folder (no edit rights needed)
        row(f, "Algebra").performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MultilevelFolderDetailsActivity::class.java.name, intent.component!!.className)
        val sub = Robolectric.buildActivity(MultilevelFolderDetailsActivity::class.java, intent).setup().get()
        val inner = fragment(sub, MultilevelFolderDetailsActivity.TAG).also { loaded(it) }
        assertEquals("Algebra", sub.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        assertEquals(listOf("Linear equations", "notes.pdf"), rows(inner))
        assertEquals(View.GONE, inner.viewBinding.layoutHeader.root.visibility)
    }

    companion object {
        val SEED = """
            {"organization": {"id": 1, "name": "Test Academy", "drawerOptions": [
               {"displayName": "Free resources", "deeplinkModel": {"screen": "UTIL_FREE_RESOURCES"}},
               {"displayName": "My batches", "deeplinkModel": {"screen": "UTIL_BATCHES"}}]},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "email": "a@x.in",
                "details": {"premiumStatus": 1, "termsAccepted": 1}},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "email": "s@x.in",
                "details": {"studentId": 21}},
               {"id": 3, "name": "Meena Kumar", "type": 2, "countryExt": "91", "mobile": "9000000003", "email": "p@x.in", "details": {}}],
             "batches": [
               {"id": 101, "batchCode": "MATH10", "name": "Maths Class 10", "tutorUserId": 1, "studentUserIds": [2], "createdAt": "2026-01-05"}],
             "studyMaterial": {
               "folders": [
                 {"id": 1, "batchId": 0, "parentId": 0, "name": "Algebra", "createdByName": "Asha Rao", "createdAt": 50},
                 {"id": 2, "batchId": 0, "parentId": 0, "name": "Geometry", "createdByName": "Asha Rao", "createdAt": 40},
                 {"id": 3, "batchId": 0, "parentId": 1, "name": "Linear equations", "createdByName": "Asha Rao", "createdAt": 30},
                 {"id": 11, "batchId": 101, "parentId": 0, "name": "Homework sheets", "createdByName": "Asha Rao", "createdAt": 20,
                  "tags": [{"id": 1, "name": "Revision"}]},
                 {"id": 12, "batchId": 101, "parentId": 0, "name": "Past papers", "createdByName": "Asha Rao", "createdAt": 10,
                  "tags": [{"id": 2, "name": "Exams"}]}],
               "attachments": [
                 {"id": 51, "batchId": 0, "folderId": 0, "fileName": "syllabus.pdf", "url": "files/s.pdf", "createdAt": 5},
                 {"id": 52, "batchId": 0, "folderId": 1, "fileName": "notes.pdf", "url": "files/n.pdf", "createdAt": 6},
                 {"id": 53, "batchId": 101, "folderId": 0, "fileName": "chapter1.pdf", "url": "files/c.pdf", "createdAt": 7}],
               "tags": [{"id": 1, "batchId": 101, "name": "Revision"}, {"id": 2, "batchId": 101, "name": "Exams"}],
               "links": []}}
        """
    }
}

/*
 * Drives the study-material browser against a stub server, both as the free-resources screen
 * opened from the home drawer and as a batch's study-material tab. Each test seeds the server,
 * signs in by mobile number, finds StudyMaterialFragment by tag and waits on its view model until
 * the folder load succeeds and nothing is loading. Rows are read as folder titles or file names.
 * Adding, editing and deleting go through the add-material sheet, popup menus, input and confirm
 * dialogs, and activities started for a result whose results are handed back by hand.
 */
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

    /**
     * With the fragment as owner and its own factory, the provider returns the view model the
     * fragment already holds, not a new one.
     */
    private fun vm(f: StudyMaterialFragment) = androidx.lifecycle.ViewModelProvider(f, f.vmFactory).get(StudyMaterialViewModel::class.java)

    /**
     * Both conditions are needed, because a status left at SUCCESS by an earlier load does not
     * mean that a newer load has ended.
     */
    private fun loaded(f: StudyMaterialFragment) = waitUntil { vm(f).folderStatus.value?.status == ResourceStatus.SUCCESS && !vm(f).isLoading }

    /** Home → drawer "Free resources", the root folder loaded. */
    private fun openFree(mobile: String, seed: String = SEED, loads: Boolean = true): StudyMaterialFragment {
        server = startServer(app, seed)
        signIn(app, server, mobile)
        val screen = openFromDrawer(app, "Free resources", FreeResourcesActivity::class.java)
        // loads=false skips waiting for a folder load, for a user whose screen never loads one.
        return fragment(screen).also { if (loads) loaded(it) else waitUntil { true } }
    }

    /** The rows shown: folder titles and file names. */
    private fun rows(f: StudyMaterialFragment): List<String> {
        val list = f.viewBinding.rvStudyMaterial
        // Folder rows carry tv_title and file rows tv_file_name; only attached children are read,
        // so off-screen rows are absent.
        return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            (row.findViewById<TextView>(R.id.tv_title) ?: row.findViewById(R.id.tv_file_name)).text.toString()
        }
    }

    private fun row(f: StudyMaterialFragment, text: String): View {
        val list = f.viewBinding.rvStudyMaterial
        // first throws if no attached row shows the text.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { row ->
            (row.findViewById<TextView>(R.id.tv_title) ?: row.findViewById(R.id.tv_file_name)).text.toString() == text
        }
    }

    @Test
    fun browseFreeMaterialPagesRefreshesAndOpensASubFolder() {
        // Adds root folders "Unit 01" to "Unit 20" with ids 201 to 220 and createdAt 1 to 20, so
        // the root holds 22 folders plus syllabus.pdf: "Total 23".
        val seed = SEED.replace("\"folders\": [", "\"folders\": [" + (1..20).joinToString("") {
            "{\"id\": ${200 + it}, \"batchId\": 0, \"parentId\": 0, \"name\": \"Unit ${"%02d".format(it)}\", \"createdAt\": ${it}},"
        })
        val f = openFree("9000000002", seed)
        val views = f.viewBinding
        assertEquals("Total 23", views.layoutSection.tvTitle.text.toString())
        assertEquals(20, rows(f).size)
        // Newest first by createdAt: Algebra (50), Geometry (40), then Unit 20; the first page
        // holds 20 rows.
        assertEquals(listOf("Algebra", "Geometry", "Unit 20"), rows(f).take(3))
        // scrolled to the bottom: the next page
        views.nestedScrollView.scrollTo(0, views.rvStudyMaterial.bottom - views.nestedScrollView.height)
        // Scroll listeners are reached through the view tree observer, so its hidden
        // dispatchOnScrollChanged is invoked by reflection after the scroll to ask for the next
        // page.
        android.view.ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }.invoke(views.nestedScrollView.viewTreeObserver)
        loaded(f)
        assertEquals(23, rows(f).size)
        // The last page ends with the oldest folder, Unit 01, and then the file, which follows all
        // folders although its createdAt is 5.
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
        // Inside Algebra are folder 3 and notes.pdf, both seeded with Algebra's id 1 as parent.
        assertEquals(listOf("Linear equations", "notes.pdf"), rows(inner))
        // The student gets no add-material header inside the folder.
        assertEquals(View.GONE, inner.viewBinding.layoutHeader.root.visibility)
    }

    private fun tutorFree(): Pair<FreeResourcesActivity, StudyMaterialFragment> {
        // Granting camera and storage first lets the add sheet go straight to its forms; the case
        // without a grant is tested separately below.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val f = openFree("9000000001")
        return (f.requireActivity() as FreeResourcesActivity) to f
    }

    /** Clicks the view showing [text] under [root]. */
    private fun click(root: View, text: String) {
        // Depth-first search for a TextView whose text matches exactly; the !! fails if none is
        // found.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)!!.performClick()
        waitUntil { true }
    }

    private fun sheetOption(f: StudyMaterialFragment, text: String) {
        f.viewBinding.layoutHeader.btnAddMaterial.performClick()
        waitUntil { true }
        // The sheet lives in the fragment's child fragment manager, so its option is clicked
        // inside the dialog's own window.
        val sheet = f.childFragmentManager.findFragmentByTag(bottomsheet.BottomSheetFragment.TAG) as DialogFragment
        click(sheet.dialog!!.window!!.decorView, text)
    }

    private fun dialog(manager: androidx.fragment.app.FragmentManager, tag: String) = (manager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog

    private fun submit(manager: androidx.fragment.app.FragmentManager, text: String? = null) {
        val d = dialog(manager, dialogs.InputDialogFragment.TAG)
        // When text is null, the dialog's prefilled text is submitted as it is.
        if (text != null) d.findViewById<android.widget.EditText>(android.R.id.edit)!!.setText(text)
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { true }
    }

    /** Runs the activity the host started for a result and hands its result back. */
    private fun result(host: FragmentActivity, act: (FragmentActivity) -> Unit) {
        // Takes the next start-for-result the host made and builds that activity from the intent's
        // class name. act then drives it, and once it finishes, its result code and intent are
        // delivered back to the host against the original request.
        val request = shadowOf(host).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(Class.forName(request.intent.component!!.className) as Class<FragmentActivity>, request.intent).setup().get()
        act(screen)
        waitUntil { screen.isFinishing }
        shadowOf(host).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    @Test
    fun searchByNameAndSortByRecentOrName() {
        val f = openFree("9000000002")
        // Search ignores case: "GEO" leaves only Geometry, and the section title counts the
        // matches.
        f.searchBinding.searchView.setQuery("GEO", false)
        waitUntil { rows(f) == listOf("Geometry") }
        assertEquals("Total 1", f.sectionBinding.tvTitle.text.toString())
        f.searchBinding.searchView.setQuery("", false)
        waitUntil { rows(f).size == 3 }
        assertEquals(listOf("Algebra", "Geometry", "syllabus.pdf"), rows(f))
        f.sortMenu!!.menu.performIdentifierAction(R.id.sort_option_name, 0)
        loaded(f)
        assertEquals(listOf("Algebra", "Geometry", "syllabus.pdf"), rows(f))
        // Biology is created by the first user through the data manager; the session stays with
        // that user afterwards.
        server.let { app.dataManager.run { signIn(app, it, "9000000001"); saveStudyFolder(getAccessToken(), com.google.gson.JsonObject().apply { addProperty("name", "Biology") }).blockingGet() } }
        f.sortMenu!!.menu.performIdentifierAction(R.id.sort_option_recently_added, 0)
        loaded(f)
        // Sorting by recent puts the new folder first; sorting by name places it between Algebra
        // and Geometry.
        assertEquals(listOf("Biology", "Algebra", "Geometry"), rows(f).take(3))
        f.sortMenu!!.menu.performIdentifierAction(R.id.sort_option_name, 0)
        loaded(f)
        assertEquals(listOf("Algebra", "Biology", "Geometry"), rows(f).take(3))
    }

    /** Home → My batches → the batch → its study-material tab. */
    private fun batchTab(mobile: String): StudyMaterialFragment {
        server = startServer(app, SEED)
        signIn(app, server, mobile)
        val list = openFromDrawer(app, "My batches", co.classplus.app.ui.tutor.batchdetails.BatchListActivity::class.java)
        val rows = list.findViewById<android.widget.LinearLayout>(R.id.ll_batches)
        waitUntil { rows.childCount > 0 }
        click(rows, "Maths Class 10")
        // The batch list started the details activity; it is built from that intent, and the
        // study-material tab is selected once the details have loaded.
        val details = Robolectric.buildActivity(co.classplus.app.ui.tutor.batchdetails.BatchDetailsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil { details.viewModel.details.value?.status == ResourceStatus.SUCCESS }
        assertTrue(details.selectTab(co.classplus.app.ui.tutor.batchdetails.BatchDetailsActivity.TAB_STUDY_MATERIAL))
        waitUntil { true }
        return fragment(details, co.classplus.app.ui.tutor.batchdetails.BatchDetailsActivity.TAB_STUDY_MATERIAL).also { loaded(it) }
    }

    @Test
    fun filterBatchMaterialByTags() {
        val f = batchTab("9000000002")
        // Batch 101's root holds folders 11 and 12 and chapter1.pdf; the items with batchId 0 do
        // not appear here.
        assertEquals(listOf("Homework sheets", "Past papers", "chapter1.pdf"), rows(f))
        f.sectionBinding.llFilter.performClick()
        waitUntil { vm(f).tagsStatus.value?.status == ResourceStatus.SUCCESS }
        // Picking "Exams" (tag 2) on the tag screen leaves only Past papers, the folder carrying
        // that tag, and the filter icon switches to the dotted drawable.
        result(f.requireActivity()) { tags -> click(tags.window.decorView, "Exams"); tags.findViewById<View>(R.id.btn_done).performClick() }
        loaded(f)
        assertEquals(listOf("Past papers"), rows(f))
        assertTrue(f.hasSelectedTags)
        assertEquals(R.drawable.ic_filter_green_dot_color_stroke, shadowOf(f.sectionBinding.ivFilter.background).createdFromResId)
    }

    @Test
    fun createEditAndDeleteAFolder() {
        val (screen, f) = tutorFree()
        sheetOption(f, "Add new folder")
        // The new-folder form is started for a result; saving it reloads the list with the new
        // folder first, as the most recent.
        result(screen) { form -> form.findViewById<android.widget.EditText>(R.id.et_folder_name).setText("Trigonometry"); form.findViewById<View>(R.id.btn_save).performClick() }
        loaded(f)
        assertEquals("Trigonometry", rows(f).first())
        row(f, "Trigonometry").findViewById<View>(R.id.iv_edit).performClick()
        val menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        // option_1 of the row's popup opens the same form for editing; option_2 below asks for
        // confirmation through the activity's fragment manager.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.option_1))
        result(screen) { form -> form.findViewById<android.widget.EditText>(R.id.et_folder_name).setText("Trig basics"); form.findViewById<View>(R.id.btn_save).performClick() }
        loaded(f)
        assertEquals("Trig basics", rows(f).first())
        row(f, "Trig basics").findViewById<View>(R.id.iv_edit).performClick()
        val menu2 = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu2).onMenuItemClickListener.onMenuItemClick(menu2.menu.findItem(R.id.option_2))
        waitUntil { true }
        dialog(screen.supportFragmentManager, dialogs.ConfirmDialogFragment.TAG).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { vm(f).deleteFolderStatus.value?.status == ResourceStatus.SUCCESS }
        loaded(f)
        // After the delete the list is back to the seeded root.
        assertEquals(listOf("Algebra", "Geometry", "syllabus.pdf"), rows(f))
    }

    @Test
    fun uploadImagesAndRetryAFailedOne() {
        val (screen, f) = tutorFree()
        val good = java.io.File(app.filesDir, "board.png").apply { writeText("png") }
        val missing = java.io.File(app.filesDir, "chart.png")
        sheetOption(f, "Upload image")
        val request = shadowOf(screen).nextStartedActivityForResult
        // The image picker is asked for at most 20 images.
        assertEquals(20, request.intent.getIntExtra("max", 0))
        shadowOf(screen).receiveResult(request.intent, android.app.Activity.RESULT_OK, Intent().putParcelableArrayListExtra("SELECTED_PHOTOS",
            arrayListOf(android.net.Uri.fromFile(good), android.net.Uri.fromFile(missing))))
        // chart.png does not exist yet, so its upload fails and an ActionDialog offers a retry;
        // the file is written before the retry is confirmed.
        waitUntil { (org.robolectric.shadows.ShadowDialog.getLatestDialog() as? app.dialogs.ActionDialog)?.isShowing == true }
        missing.writeText("png")
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { vm(f).updateFolderStatus.value?.status == ResourceStatus.SUCCESS }
        loaded(f)
        // The uploaded images come before the older syllabus.pdf, with chart.png, uploaded on the
        // retry, ahead of board.png.
        assertEquals(listOf("Algebra", "Geometry", "chart.png", "board.png", "syllabus.pdf"), rows(f))
    }

    @Test
    fun renameKeepsTheExtensionAndDeleteRemovesAFile() {
        val (_, f) = tutorFree()
        row(f, "syllabus.pdf").findViewById<View>(R.id.iv_rename).performClick()
        waitUntil { true }
        // The rename dialog is prefilled with the name without its extension, and the extension is
        // added back: "outline" becomes "outline.pdf".
        assertEquals("syllabus", dialog(f.childFragmentManager, dialogs.InputDialogFragment.TAG).findViewById<android.widget.EditText>(android.R.id.edit)!!.text.toString())
        submit(f.childFragmentManager, "outline")
        waitUntil { rows(f).contains("outline.pdf") }
        assertEquals("Renamed to outline.pdf", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        row(f, "outline.pdf").findViewById<View>(R.id.iv_delete).performClick()
        waitUntil { true }
        dialog(f.childFragmentManager, dialogs.ConfirmDialogFragment.TAG).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { vm(f).deleteAttachmentStatus.value?.status == ResourceStatus.SUCCESS }
        loaded(f)
        // With the only root file deleted, just the two folders remain.
        assertEquals(listOf("Algebra", "Geometry"), rows(f))
    }

    @Test
    fun batchExternalLinkIsAddedEditedOpenedAndDeleted() {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val f = batchTab("9000000001")
        val host = f.requireActivity()
        sheetOption(f, "Add external link")
        // The first link is rejected: the link status turns ERROR and a toast asks for a valid
        // link; the second one is accepted.
        submit(f.childFragmentManager, "ftp://bad")
        waitUntil { vm(f).linkStatus.value?.status == ResourceStatus.ERROR }
        assertEquals("Please enter a valid link", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        sheetOption(f, "Add external link")
        submit(f.childFragmentManager, "https://example.com/notes")
        waitUntil { vm(f).linkStatus.value?.status == ResourceStatus.SUCCESS }
        loaded(f)
        assertEquals(View.VISIBLE, f.viewBinding.llExternalLink.visibility)
        assertEquals("https://example.com/notes", f.viewBinding.tvExternalLinkUrl.text.toString())
        // The link counts as an item: two folders, chapter1.pdf and the link give "Total 4".
        assertEquals("Total 4", f.sectionBinding.tvTitle.text.toString())
        f.viewBinding.ivMoreOptions.performClick()
        var menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.option_1))
        waitUntil { true }
        submit(f.childFragmentManager, "https://example.com/v2")
        waitUntil { f.viewBinding.tvExternalLinkUrl.text.toString() == "https://example.com/v2" }
        assertEquals("External link edited", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        f.viewBinding.llExternalLink.performClick()
        // Tapping the link starts an activity with the edited URL in PARAM_URL.
        assertEquals("https://example.com/v2", shadowOf(host).nextStartedActivity.getStringExtra("PARAM_URL"))
        f.viewBinding.ivMoreOptions.performClick()
        menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
        // option_2 deletes the link once a platform AlertDialog is confirmed, not the
        // ConfirmDialogFragment used for folders.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.option_2))
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { f.viewBinding.llExternalLink.visibility == View.GONE }
        assertEquals("External link deleted", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun guestTapOpensLoginAndParentSeesTheChildMessage() {
        // Adds a guest user with type 0 to the seed; the guest's row tap opens login instead of
        // the folder.
        val seed = SEED.replace("\"users\": [", "\"users\": [{\"id\": 9, \"name\": \"Guest\", \"type\": 0, \"countryExt\": \"91\", \"mobile\": \"9000000009\", \"details\": {}},")
        val f = openFree("9000000009", seed)
        row(f, "Algebra").performClick()
        assertEquals(co.classplus.app.ui.common.loginV2.LoginLandingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The first server is stopped before openFree starts another and overwrites the field,
        // which @After then stops.
        server.stop()
        val child = openFree("9000000003", loads = false)
        // The parent's screen shows the child-only message and no rows.
        assertEquals("This will only be accessible by your child's account", child.viewBinding.tvNoContent.text.toString())
        assertEquals(View.VISIBLE, child.viewBinding.llNoContent.visibility)
        assertEquals(emptyList<String>(), rows(child))
    }

    @Test
    fun grantingThePermissionContinuesToTheNewFolderForm() {
        val f = openFree("9000000001")
        sheetOption(f, "Add new folder")
        // Without granted permissions, adding a folder first starts the permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(f.requireActivity()).nextStartedActivityForResult.intent.action)
        @Suppress("DEPRECATION")
        f.onRequestPermissionsResult(1, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA), intArrayOf(0, 0))
        val form = shadowOf(f.requireActivity()).nextStartedActivityForResult.intent
        assertEquals(co.classplus.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity::class.java.name, form.component!!.className)
        assertEquals(0, form.getIntExtra("PARAM_PARENT_FOLDER", -1))
    }

    companion object {
        /**
         * Folders and attachments with batchId 0 belong to free resources and those with 101 to
         * the batch; parentId or folderId 0 places them at a root. createdAt sets the recent-first
         * order, and the tags feed the batch filter.
         */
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

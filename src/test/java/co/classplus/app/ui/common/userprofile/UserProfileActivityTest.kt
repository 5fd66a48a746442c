/*
 * Robolectric tests cover the profile screen against a StubServer built from SEED: tabs, sections
 * with typed fields, stored values and files, batch progress and users. A profile is reached
 * through ownProfile (sign in, open home, tap the drawer entry), through tutorOpensStudent, or
 * from UserProfileActivity.createIntent. Started activities are collected by started and handed to
 * open, which waits for the profile and its sections. Only expanded sections have field rows, so
 * tests call expand before rows or row. Edits run in a separately built EditUserProfile whose
 * result is fed back to the profile with receiveResult.
 */
package co.classplus.app.ui.common.userprofile

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.common.BaseHomeActivity
import app.common.ResourceStatus
import app.profile.info.InfoFieldAdapter
import app.profile.info.SectionViewHolder
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.common.edituserprofile.EditUserProfile
import co.classplus.app.ui.common.edituserprofile.InfoFieldViewHolder
import co.classplus.app.ui.common.webview.WebViewActivity
import co.rios.vmkev.R
import co.rios.vmkev.signIn
import co.rios.vmkev.waitUntil
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.io.File
import java.net.URL

/**
 * The very tall screen lets every section and field row be laid out as a child, since rows and the
 * batch checks read children rather than adapter items.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class UserProfileActivityTest {

    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication
    /**
     * Started when the test instance is created; JUnit builds one instance per test, so each test
     * gets its own seeded server, stopped after it.
     */
    private val server = StubServer.start(app.getString(R.string.api_base_url), SEED)

    @After
    fun stopServer() = server.stop()

    /** Signs in, opens home and picks "My profile" in the drawer. */
    private fun ownProfile(mobile: String): UserProfileActivity {
        signIn(app, server, mobile)
        val home = Robolectric.buildActivity(BaseHomeActivity::class.java).setup().get()
        // Home is used only once the organization details have arrived, the drawer list has rows
        // and the user data is no longer loading; the drawer entry is looked up after that.
        waitUntil { home.getViewModel().getOrgDetailsResponse().value != null && home.binding.rvDrawerOptions.childCount > 0 &&
            home.getViewModel().getAllUserData().value?.status != ResourceStatus.LOADING }
        home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        // The condition holds at once, so any effect of this call comes from waitUntil itself,
        // here right after opening the drawer.
        waitUntil { true }
        val options = home.binding.rvDrawerOptions
        // Drains the intents started so far, so the list read after the click holds only the
        // profile intent and single succeeds.
        started()
        (0 until options.childCount).map { options.getChildAt(it) as TextView }.single { it.text == "My profile" }.performClick()
        return open(started().single())
    }

    private fun open(intent: Intent): UserProfileActivity {
        // Fails early if the intent aims at any other screen.
        assertEquals(UserProfileActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(UserProfileActivity::class.java, intent).setup().get()
        // Waits for both a loaded profile and at least one section; a null adapter counts as zero
        // items.
        waitUntil { activity.profile != null && sections(activity).adapter?.itemCount ?: 0 > 0 }
        return activity
    }

    /**
     * Takes every pending started intent until nextStartedActivity returns null, then reverses the
     * list; the contact test relies on it reading dial, SMS, mail in click order.
     */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()

    private fun sections(activity: UserProfileActivity): RecyclerView = activity.findViewById(R.id.rv_sections)

    /**
     * The cast fails when the position has no laid-out holder, so the section must be on screen.
     */
    private fun section(activity: UserProfileActivity, position: Int) =
        sections(activity).findViewHolderForAdapterPosition(position) as SectionViewHolder

    /** The rows of a section's fields (expanded sections only). */
    private fun rows(activity: UserProfileActivity, position: Int): List<View> =
        section(activity, position).recyclerView.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * single fails on a missing or repeated title, so each call also checks that titles are unique
     * within the section.
     */
    private fun row(activity: UserProfileActivity, position: Int, title: String) =
        rows(activity, position).single { it.text(R.id.title) == title }

    private fun expand(activity: UserProfileActivity, position: Int) {
        // A header click toggles the section, so a second call on the same position collapses it
        // again.
        section(activity, position).headerLayout.performClick()
        waitUntil { true }
    }

    private fun tutorOpensStudent(name: String): UserProfileActivity {
        val tutor = ownProfile("9000000001")
        // A tutor, seed type 3, sees only Basic details and Students, because the other sections
        // are limited to user type 1.
        assertEquals(listOf("Basic details", "Students"), (0..1).map { section(tutor, it).sectionName.text.toString() })
        expand(tutor, 1)
        // Student rows show the student's name as their value, and clicking one starts that
        // student's profile.
        rows(tutor, 1).single { it.text(R.id.value) == name }.performClick()
        return open(started().single())
    }

    @Test
    fun profileInfoShowsSectionsAndContactActions() {
        val profile = tutorOpensStudent("Ravi Kumar")
        assertEquals("Ravi Kumar", profile.findViewById<TextView>(R.id.tv_name).text.toString())
        // Batches appears for a student profile, while the UNKNOWN tab in the seed never appears.
        assertEquals(listOf("Info", "Batches"), profile.findViewById<TabLayout>(R.id.tab_layout).let { tabs ->
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() } })
        // Sections are numbered from 1 in the order shown.
        assertEquals(listOf("1", "2", "3"), (0..2).map { section(profile, it).order.text.toString() })
        // the first section is open; edit-only fields are not listed
        assertEquals(listOf("Name", "Mobile number", "E-mail"), rows(profile, 0).map { it.text(R.id.title) })
        assertEquals("9000000002", row(profile, 0, "Mobile number").text(R.id.value))
        // Sections after the first start collapsed.
        assertEquals(View.GONE, section(profile, 2).recyclerView.visibility)
        expand(profile, 2)
        assertEquals(View.VISIBLE, section(profile, 2).recyclerView.visibility)
        // An expanded section turns its arrow icon by 180 degrees.
        assertEquals(180f, section(profile, 2).icon.rotation)
        assertEquals("Class 10", row(profile, 2, "Class").text(R.id.value))
        // The seed's section footer is rendered as the last row of that section.
        assertEquals("Details are shared with tutors", rows(profile, 2).last().text(R.id.sectionFooter))
        expand(profile, 0)
        // A second header click collapses the first section; the next call opens it again so its
        // rows exist for the contact checks.
        assertEquals(View.GONE, section(profile, 0).recyclerView.visibility)
        expand(profile, 0)

        val mobile = row(profile, 0, "Mobile number")
        mobile.findViewById<View>(R.id.iv_call).performClick()
        mobile.findViewById<View>(R.id.iv_sms).performClick()
        row(profile, 0, "E-mail").findViewById<View>(R.id.iv_mail).performClick()
        // Each action starts one intent: the mobile number gives tel and smsto data, the e-mail
        // gives mailto data.
        assertEquals(listOf("${Intent.ACTION_DIAL} tel:9000000002", "${Intent.ACTION_SENDTO} smsto:9000000002",
            "${Intent.ACTION_SENDTO} mailto:ravi@x.in"), started().map { "${it.action} ${it.dataString}" })
    }

    @Test
    fun parentsAreAddedRemovedAndTheirProfilesOpen() {
        val profile = tutorOpensStudent("Ravi Kumar")
        expand(profile, 1)
        // The Parents section holds the one linked parent and a trailing empty row that carries
        // the add-parent control.
        val (meena, empty) = rows(profile, 1)
        assertEquals("Meena Kumar", meena.text(R.id.title))
        assertTrue(meena.shown(R.id.iv_call) && meena.shown(R.id.iv_sms) && meena.shown(R.id.iv_more))
        assertTrue(empty.shown(R.id.ll_add_parent))
        meena.findViewById<View>(R.id.iv_sms).performClick()
        // The parent's SMS goes to the parent's own mobile, not to the student's.
        assertEquals("smsto:9000000003", started().single().dataString)

        // add a second parent
        empty.findViewById<View>(R.id.ll_add_parent).performClick()
        // The add-parent control opens an AlertDialog form; its positive button submits the typed
        // name and mobile.
        val form = ShadowDialog.getLatestDialog() as AlertDialog
        form.findViewById<EditText>(R.id.et_parent_name).setText("Vikram Kumar")
        form.findViewById<EditText>(R.id.et_parent_mobile).setText("9000000010")
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { rows(profile, 1).map { it.text(R.id.title) } == listOf("Meena Kumar", "Vikram Kumar") }
        // With two parents, the second row is a filled parent row and no longer shows the
        // add-parent control.
        assertFalse(rows(profile, 1)[1].shown(R.id.ll_add_parent))

        // more → remove the new parent
        rows(profile, 1)[1].findViewById<View>(R.id.iv_more).performClick()
        val more = ShadowDialog.getLatestDialog() as AlertDialog
        // Picks the first entry of the more menu, which the wait below shows removes that parent
        // and brings the add row back.
        more.listView.performItemClick(more.listView.adapter.getView(0, null, more.listView), 0, 0)
        waitUntil { rows(profile, 1)[1].shown(R.id.ll_add_parent) }

        // a parent's profile lists the linked students, which open in turn
        rows(profile, 1)[0].findViewById<View>(R.id.user_icon).performClick()
        // Tapping the parent's icon opens the parent's profile, whose second section lists the
        // linked children.
        val parent = open(started().single())
        assertEquals("Meena Kumar", parent.findViewById<TextView>(R.id.tv_name).text.toString())
        expand(parent, 1)
        rows(parent, 1).single { it.text(R.id.value) == "Ravi Kumar" }.performClick()
        // The child row opens the profile of user id 2, the student this test began from.
        assertEquals(2, open(started().single()).profileUserId)
    }

    @Test
    fun documentsAreViewedAndUploaded() {
        // The student views their own profile, whose third section holds the document fields.
        val profile = ownProfile("9000000002")
        expand(profile, 2)
        val idProof = row(profile, 2, "ID proof")
        assertEquals("View file", idProof.text(R.id.documentUploadButton))
        idProof.findViewById<View>(R.id.documentUploadButton).performClick()
        // A stored file gives a View file button that starts a web view; the URL it carries is
        // fetched directly and must return the seeded file text.
        val url = started().single().getStringExtra(WebViewActivity.EXTRA_URL)!!
        assertEquals("ID card of Ravi", URL(url).readText())

        val marksheet = row(profile, 2, "Last marksheet")
        assertEquals("Upload file", marksheet.text(R.id.documentUploadButton))
        // A field without a value offers upload, which starts a content picker.
        marksheet.findViewById<View>(R.id.documentUploadButton).performClick()
        val pick = started().single()
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val file = File.createTempFile("marks", ".txt").apply { writeText("Marks: 91/100") }
        // The temp file's uri is delivered as the picker's result; the row then switches to View
        // file and serves the uploaded text.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitUntil { row(profile, 2, "Last marksheet").text(R.id.documentUploadButton) == "View file" }
        row(profile, 2, "Last marksheet").findViewById<View>(R.id.documentUploadButton).performClick()
        assertEquals("Marks: 91/100", URL(started().single().getStringExtra(WebViewActivity.EXTRA_URL)).readText())
    }

    private fun editSection(profile: UserProfileActivity, position: Int): EditUserProfile {
        // expand toggles, so it is called only when the section is collapsed.
        if (section(profile, position).recyclerView.visibility != View.VISIBLE) expand(profile, position)
        section(profile, position).editLayout.performClick()
        // The edit screen is started for a result; its intent is taken from the shadow and the
        // activity is built from it by hand.
        val intent = shadowOf(profile).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(EditUserProfile::class.java, intent).setup().get()
    }

    private fun field(edit: EditUserProfile, position: Int) =
        edit.findViewById<RecyclerView>(R.id.rv_fields).findViewHolderForAdapterPosition(position) as InfoFieldViewHolder

    private fun save(edit: EditUserProfile) {
        // Resets toasts so the wait below cannot be met by one left from an earlier save.
        ShadowToast.reset()
        edit.findViewById<View>(R.id.btn_save).performClick()
        // A save ends either by finishing the edit screen or by a toast carrying the error.
        waitUntil { edit.isFinishing || ShadowToast.getLatestToast() != null }
    }

    @Test
    fun sectionIsEditedWithTypedFieldsAndSaved() {
        val profile = ownProfile("9000000002")
        val edit = editSection(profile, 2)
        assertEquals("Academic details", edit.findViewById<TextView>(R.id.tv_title).text.toString())
        field(edit, 0).dateView().performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // The month is zero-based, so 2010, 4, 20 is saved as 2010-05-20.
            updateDate(2010, 4, 20)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        (field(edit, 1).radioGroup() as RadioGroup).let { group ->
            (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.single { it.text == "Female" }.performClick()
        }
        (field(edit, 2).dropdownView() as Spinner).setSelection(3)
        // Lets the spinner selection settle before the text fields are filled; the check after
        // saving expects index 3 to give Class 12.
        waitUntil { true }
        // From index 3 on, the fields take a roll number, a percent score and a mobile, in seed
        // order.
        field(edit, 3).valueView().setText("21")
        field(edit, 4).valueView().setText("91.5")
        field(edit, 5).valueView().setText("9000000099")
        save(edit)
        assertTrue(edit.isFinishing)
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast())

        // Feeding the edit intent back with RESULT_OK makes the profile reload, which the wait for
        // the new roll number shows.
        shadowOf(profile).receiveResult(edit.intent, Activity.RESULT_OK, null)
        waitUntil { row(profile, 2, "Roll number").text(R.id.value) == "21" }
        // Only the first six rows are compared; the two document rows follow them.
        assertEquals(listOf("2010-05-20", "Female", "Class 12", "21", "91.5", "9000000099"),
            rows(profile, 2).take(6).map { it.text(R.id.value) })
    }

    @Test
    fun wrongValuesAreRefusedWithTheirMessage() {
        val profile = ownProfile("9000000002")
        val edit = editSection(profile, 0)
        // The edit form lists the edit-only New e-mail id field that the profile view leaves out.
        assertEquals(listOf("Name", "Mobile number", "E-mail", "New e-mail id"),
            (0..3).map { field(edit, it).subSectionNameView().text.toString() })
        // Mobile has isValueEditable 0 in the seed, so its input is disabled.
        assertFalse(field(edit, 1).valueView().isEnabled)
        assertTrue(field(edit, 3).emailHelpView().visibility == View.VISIBLE)

        field(edit, 3).valueView().setText("ravi@")
        // An address with nothing after the at sign is refused with a toast, and the form stays
        // open.
        save(edit)
        assertEquals("Enter a valid e-mail id", ShadowToast.getTextOfLatestToast())
        assertFalse(edit.isFinishing)

        field(edit, 3).valueView().setText("ravi.k@x.in")
        // The e-mail is corrected first so that the empty mandatory name is the only error left.
        field(edit, 0).valueView().setText("")
        save(edit)
        assertEquals("Name is required", ShadowToast.getTextOfLatestToast())

        field(edit, 0).valueView().setText("Ravi K")
        save(edit)
        assertTrue(edit.isFinishing)
        shadowOf(profile).receiveResult(edit.intent, Activity.RESULT_OK, null)
        // The e-mail typed into New e-mail id shows up as the E-mail value after the reload.
        waitUntil { row(profile, 0, "E-mail").text(R.id.value) == "ravi.k@x.in" }
        assertEquals("Ravi K", row(profile, 0, "Name").text(R.id.value))
    }

    @Test
    fun batchesShowProgressCompactOrFull() {
        val profile = ownProfile("9000000002")
        // The Batches tab exists here because the seed limits it to user type 1.
        profile.selectTab("BATCHES")
        waitUntil { profile.findViewById<RecyclerView?>(R.id.rv_batches)?.childCount == 2 }
        val list = profile.findViewById<RecyclerView>(R.id.rv_batches)
        fun batchRows() = (0 until list.childCount).map { list.getChildAt(it) }
        // Progress is completed over total content: 15 of 20 gives 75%, and 4 of 16 gives 25%.
        assertEquals(listOf("Maths Class 10 75%", "Physics Class 11 25%"),
            batchRows().map { "${it.text(R.id.tv_batch_name)} ${it.text(R.id.tv_progress)}" })
        // The compact view hides the per-batch notification switch.
        assertFalse(batchRows()[0].shown(R.id.switch_notifications))

        profile.findViewById<View>(R.id.btn_toggle_view).performClick()
        waitUntil { list.childCount == 2 }
        assertEquals("15 of 20 items completed", batchRows()[0].text(R.id.tv_content_count))
        val physics = batchRows()[1].findViewById<SwitchCompat>(R.id.switch_notifications)
        assertFalse(physics.isChecked)
        physics.performClick()
        // Turning on the Physics switch must send a POST for batch 102 of user 2, as recorded by
        // the server.
        waitUntil { server.requests.contains("POST v2/users/2/batches/102/notifications") }

        batchRows()[0].findViewById<View>(R.id.tv_progress).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The progress dialog joins the batch code with the percent and the total, e.g. MATH10 at
        // 75% of 20 items.
        assertEquals("MATH10: 75% of 20 items completed", shadowOf(dialog).message.toString())

        // the switch was stored: a fresh load shows it on
        profile.selectTab("INFO")
        profile.selectTab("BATCHES")
        waitUntil { profile.findViewById<RecyclerView?>(R.id.rv_batches)?.adapter?.itemCount == 2 }
        profile.findViewById<View>(R.id.btn_toggle_view).performClick()
        waitUntil { true }
        val fresh = profile.findViewById<RecyclerView>(R.id.rv_batches)
        // Physics has no notificationsOn in the seed, so a checked switch after the reload shows
        // the earlier POST was stored.
        assertTrue(fresh.getChildAt(1).findViewById<SwitchCompat>(R.id.switch_notifications).isChecked)
    }

    @Test
    fun viewersSeeOnlyWhatTheyMay() {
        // a parent sees the child's profile read-only: no contact actions, no edit, no add-parent row
        signIn(app, server, "9000000003")
        // A parent, seed type 2, views the linked student by id 2.
        val parentView = open(UserProfileActivity.createIntent(app, 2))
        expand(parentView, 1)
        assertFalse(row(parentView, 0, "Mobile number").shown(R.id.iv_call))
        assertEquals(View.GONE, section(parentView, 0).editLayout.visibility)
        assertFalse(rows(parentView, 1)[0].shown(R.id.iv_call))
        // For this viewer the add-parent row is not just empty but GONE.
        assertEquals(View.GONE, rows(parentView, 1)[1].visibility)
        // the hidden row's holder, reused for the first parent, shows again
        val parents = section(parentView, 1).recyclerView
        // The hidden row's holder is bound again at position 0, a real parent; binding has to
        // reset visibility, or reused holders would stay hidden.
        val hidden = parents.getChildViewHolder(rows(parentView, 1)[1]) as InfoFieldAdapter.FieldViewHolder
        (parents.adapter as InfoFieldAdapter).onBindViewHolder(hidden, 0)
        assertEquals(View.VISIBLE, hidden.itemView.visibility)

        // another student's profile is refused
        signIn(app, server, "9000000004")
        // A student views another student's profile; the screen is built directly because open
        // would wait for a profile that never loads.
        val refused = Robolectric.buildActivity(UserProfileActivity::class.java, UserProfileActivity.createIntent(app, 2)).setup().get()
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals("You can't see this profile", ShadowToast.getTextOfLatestToast())
        // No profile is kept after the refusal.
        assertEquals(null, refused.profile)
    }

    companion object {
        /**
         * Sections carry userTypes filters and a showOnlyOnEdit flag that the tests depend on;
         * profileValues fill only some of user 2's fields, leaving the rest empty for upload and
         * editing.
         */
        val SEED = """
            {"profileTabs": [{"tabCategory": "INFO", "title": "Info"}, {"tabCategory": "BATCHES", "title": "Batches", "userTypes": [1]},
               {"tabCategory": "UNKNOWN", "title": "Later"}],
             "profileSections": [
               {"sectionId": 1, "sectionName": "Basic details", "sectionNameToShow": "Basic details", "isValueEditable": 1, "fields": [
                 {"key": "name", "subSectionName": "Name", "type": "TEXT", "isMandatory": 1, "isValueEditable": 1},
                 {"key": "mobile", "subSectionName": "Mobile number", "type": "MOBILE", "isMandatory": 1, "isValueEditable": 0},
                 {"key": "email", "subSectionName": "E-mail", "type": "EMAIL", "isValueEditable": 0},
                 {"key": "new_email_id", "subSectionName": "New e-mail id", "type": "EMAIL", "isValueEditable": 1, "showOnlyOnEdit": 1}]},
               {"sectionId": 2, "sectionName": "Parents", "sectionNameToShow": "Parents", "isValueEditable": 1, "source": "parents", "userTypes": [1]},
               {"sectionId": 3, "sectionName": "Academic details", "sectionNameToShow": "Academic details", "isValueEditable": 1, "userTypes": [1],
                "sectionFooter": {"text": "Details are shared with tutors", "textColor": "#1B5E20", "backgroundColor": "#E8F5E9"},
                "fields": [
                 {"key": "dob", "subSectionName": "Date of birth", "type": "DATE", "isValueEditable": 1},
                 {"key": "gender", "subSectionName": "Gender", "type": "RADIO", "isValueEditable": 1, "options": ["Female", "Male"]},
                 {"key": "grade", "subSectionName": "Class", "type": "DROPDOWN", "isMandatory": 1, "isValueEditable": 1,
                  "options": ["Class 10", "Class 11", "Class 12"]},
                 {"key": "rollNumber", "subSectionName": "Roll number", "type": "NUMBER", "isValueEditable": 1},
                 {"key": "lastScore", "subSectionName": "Last exam score", "type": "PERCENT", "isValueEditable": 1},
                 {"key": "emergencyMobile", "subSectionName": "Emergency contact", "type": "MOBILE", "isValueEditable": 1},
                 {"key": "idProof", "subSectionName": "ID proof", "type": "DOCUMENT_UPLOAD", "isValueEditable": 1},
                 {"key": "marksheet", "subSectionName": "Last marksheet", "type": "DOCUMENT_UPLOAD", "isValueEditable": 1}]},
               {"sectionId": 4, "sectionName": "Students", "sectionNameToShow": "Students", "source": "students", "userTypes": [2, 3]}],
             "profileValues": {"2": {"dob": "2010-04-12", "gender": "Male", "grade": "Class 10", "idProof": "files/profile/2/id.txt"}},
             "profileFiles": {"profile/2/id.txt": "ID card of Ravi"},
             "batchContent": [{"batchId": 101, "totalContent": 20}, {"batchId": 102, "totalContent": 16}],
             "batchProgress": [{"userId": 2, "batchId": 101, "completedContent": 15, "notificationsOn": 1},
               {"userId": 2, "batchId": 102, "completedContent": 4}],
             "organization": {"id": 1, "name": "Test Academy", "latestApkVersion": "1.0",
               "drawerOptions": [{"displayName": "My profile", "deeplinkModel": {"screen": "UTIL_PROFILE"}}]},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "email": "a@x.in",
                "details": {"premiumStatus": 1, "termsAccepted": 1}},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "email": "ravi@x.in",
                "details": {"studentId": 21}},
               {"id": 4, "name": "Priya Shah", "type": 1, "countryExt": "91", "mobile": "9000000004", "email": "p@x.in",
                "details": {"studentId": 22}},
               {"id": 3, "name": "Meena Kumar", "type": 2, "countryExt": "91", "mobile": "9000000003", "email": "m@x.in",
                "details": {"children": [{"studentId": 21, "name": "Ravi Kumar"}]}}],
             "batches": [{"id": 101, "batchCode": "MATH10", "name": "Maths Class 10", "tutorUserId": 1, "studentUserIds": [2, 4]},
               {"id": 102, "batchCode": "PHY11", "name": "Physics Class 11", "tutorUserId": 1, "studentUserIds": [2]}],
             "files": {}}
        """
    }
}

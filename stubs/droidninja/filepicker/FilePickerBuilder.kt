// Stand-in for the droidninja FilePicker library (not on Maven Central): the builder members the
// study-material and homework screens call. The picker is the system's own (ACTION_GET_CONTENT,
// several files); the already selected uris and the picked ones come back as the library returns
// them: request 233 with "SELECTED_PHOTOS", 234 with "SELECTED_DOCS", at most maxCount of them.
package droidninja.filepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import droidninja.filepicker.models.sort.SortingTypes

class FilePickerBuilder private constructor() {
    private var maxCount = 20
    private var selected = ArrayList<Uri>()

    fun setMaxCount(count: Int) = apply { maxCount = count }

    fun setSelectedFiles(files: ArrayList<Uri>) = apply { selected = files }

    /**
     * Ignored, as are sortDocumentsBy and setActivityTheme below, unlike the library, where these
     * set document support, the documents' sort order and the picker's theme.
     */
    fun enableDocSupport(enable: Boolean) = this

    fun sortDocumentsBy(type: SortingTypes) = this

    fun setActivityTheme(theme: Int) = this

    fun pickPhoto(fragment: Fragment) = start(fragment, "image/*", FilePickerConst.REQUEST_CODE_PHOTO)

    fun pickFile(fragment: Fragment) = start(fragment, "*/*", FilePickerConst.REQUEST_CODE_DOC)

    fun pickPhoto(activity: Activity) = activity.startActivityForResult(intent(activity, "image/*", FilePickerConst.REQUEST_CODE_PHOTO), FilePickerConst.REQUEST_CODE_PHOTO)

    fun pickFile(activity: Activity) = activity.startActivityForResult(intent(activity, "*/*", FilePickerConst.REQUEST_CODE_DOC), FilePickerConst.REQUEST_CODE_DOC)

    private fun start(fragment: Fragment, type: String, requestCode: Int) {
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent(fragment.requireContext(), type, requestCode), requestCode)
    }

    private fun intent(context: Context, type: String, requestCode: Int) = Intent(context, FilePickerActivity::class.java)
        .putExtra(EXTRA_TYPE, type).putExtra(EXTRA_MAX, maxCount).putExtra(EXTRA_KEY, if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO) FilePickerConst.KEY_SELECTED_MEDIA else FilePickerConst.KEY_SELECTED_DOCS)
        .putParcelableArrayListExtra(EXTRA_SELECTED, selected)

    companion object {
        internal const val EXTRA_TYPE = "type"
        internal const val EXTRA_MAX = "max"
        internal const val EXTRA_KEY = "key"
        internal const val EXTRA_SELECTED = "selected"

        @JvmStatic
        val instance: FilePickerBuilder get() = FilePickerBuilder()
    }
}

object FilePickerConst {
    const val REQUEST_CODE_PHOTO = 233
    const val REQUEST_CODE_DOC = 234
    const val KEY_SELECTED_MEDIA = "SELECTED_PHOTOS"
    const val KEY_SELECTED_DOCS = "SELECTED_DOCS"
}

/** Asks the system picker for files and returns the selected and the picked uris under the library's key. */
class FilePickerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType(intent.getStringExtra(FilePickerBuilder.EXTRA_TYPE))
            .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), 1)
    }

    @Deprecated("Activity API")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uris = ArrayList(intent.getParcelableArrayListExtra<Uri>(FilePickerBuilder.EXTRA_SELECTED).orEmpty())
        data?.data?.let { uris.add(it) }
        data?.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri) }
        val max = intent.getIntExtra(FilePickerBuilder.EXTRA_MAX, 20)
        if (resultCode == RESULT_OK) setResult(RESULT_OK, Intent().putParcelableArrayListExtra(intent.getStringExtra(FilePickerBuilder.EXTRA_KEY), ArrayList(uris.distinct().take(maxOf(max, 0)))))
        else setResult(RESULT_CANCELED)
        finish()
    }
}

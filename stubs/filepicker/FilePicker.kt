// Stand-in for the photo/document file picker (the picker library is not served): it opens the
// system's document chooser and hands the chosen uris back to the launching activity under the
// picker's request codes (233 photos, 234 documents) and extras (SELECTED_PHOTOS, SELECTED_DOCS).
package filepicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import filesort.FileSortOrder

class FilePicker private constructor() {
    private var maxCount = 20
    private var selected = ArrayList<Uri>()
    private var multiple = true

    fun maxCount(count: Int) = apply { maxCount = count }
    fun selectedUris(uris: ArrayList<Uri>) = apply { selected = uris }
    fun theme(theme: Int) = this
    fun allowMultiple(allow: Boolean) = apply { multiple = allow }
    fun sortOrder(order: FileSortOrder) = this

    fun launchPhotoPicker(activity: Activity) = launch(activity, true)
    fun launchDocumentPicker(activity: Activity) = launch(activity, false)

    private fun launch(activity: Activity, photos: Boolean) = activity.startActivityForResult(
        Intent(activity, PickerActivity::class.java).putExtra(EXTRA_PHOTOS, photos).putExtra(EXTRA_MAX, maxCount)
            .putExtra(EXTRA_MULTIPLE, multiple).putParcelableArrayListExtra(EXTRA_SELECTED, selected),
        if (photos) REQUEST_PHOTOS else REQUEST_DOCS
    )

    /** Asks the system chooser for files; the already selected ones are kept, up to the cap. */
    class PickerActivity : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState == null) startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(if (intent.getBooleanExtra(EXTRA_PHOTOS, true)) "image/*" else "*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, intent.getBooleanExtra(EXTRA_MULTIPLE, true)), 1)
        }

        @Deprecated("Activity API")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            val uris = ArrayList(intent.getParcelableArrayListExtra<Uri>(EXTRA_SELECTED).orEmpty())
            data?.data?.let { uris.add(it) }
            data?.clipData?.let { clip -> (0 until clip.itemCount).forEach { uris.add(clip.getItemAt(it).uri) } }
            val max = intent.getIntExtra(EXTRA_MAX, 20)
            val key = if (intent.getBooleanExtra(EXTRA_PHOTOS, true)) "SELECTED_PHOTOS" else "SELECTED_DOCS"
            if (resultCode == RESULT_OK) setResult(RESULT_OK, Intent().putParcelableArrayListExtra(key, ArrayList(uris.distinct().take(maxOf(max, 0)))))
            finish()
        }
    }

    companion object {
        const val REQUEST_PHOTOS = 233
        const val REQUEST_DOCS = 234
        private const val EXTRA_PHOTOS = "photos"
        private const val EXTRA_MAX = "max"
        private const val EXTRA_MULTIPLE = "multiple"
        private const val EXTRA_SELECTED = "selected"

        @JvmStatic
        fun create() = FilePicker()
    }
}

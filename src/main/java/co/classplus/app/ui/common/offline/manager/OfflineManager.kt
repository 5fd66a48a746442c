/*
 * Stores a list of content items as one JSON string in private shared preferences, and deletes the
 * files of items it drops. getContent reads and filters that list. saveContent merges new items
 * into it and writes the result back, so every save also removes entries whose files are gone.
 */
package co.classplus.app.ui.common.offline.manager

import android.content.Context
import co.classplus.app.ClassplusApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import model.ContentItem
import java.io.File

/**
 * Keeps content downloaded for offline viewing: the items, with the paths of their files on the
 * device, stay in the app's storage until replaced; a student's kept items are synced with the
 * server at home start.
 */
class OfflineManager {

    /**
     * The preferences are looked up again on every access, through the application context.
     */
    private val prefs
        get() = ClassplusApplication.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The kept items whose files are still on the device. */
    fun getContent(): List<ContentItem> =
        prefs.getString(KEY_CONTENT, null)
            ?.let { Gson().fromJson<List<ContentItem>>(it, object : TypeToken<List<ContentItem>>() {}.type) }
            .orEmpty()
            .filter { item -> item.localPath?.let { File(it).exists() } == true }

    /** Keeps [items] (replacing an item of the same id); with [replace] the others are dropped with their files. */
    fun saveContent(items: List<ContentItem>, replace: Boolean) {
        val ids = items.map { it.getId() }.toSet()
        // For example, with A(id 1, /a) and B(id 2, /b) stored, saving A'(id 1, /a2) without
        // replace drops A and keeps B. With replace, every old item is dropped.
        val (dropped, kept) = getContent().partition { replace || it.getId() in ids }
        // A dropped file is deleted unless a new item points at the same path, so re-saving an
        // item with its old path keeps the file.
        dropped.filter { old -> items.none { it.localPath == old.localPath } }.forEach { item -> item.localPath?.let { File(it).delete() } }
        prefs.edit().putString(KEY_CONTENT, Gson().toJson(kept + items)).apply()
    }

    private companion object {
        const val PREFS = "offline_content"
        const val KEY_CONTENT = "content"
    }
}

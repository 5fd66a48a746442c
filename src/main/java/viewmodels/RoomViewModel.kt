/*
 * Filters a participant list by a search text and signals the result through three LiveData flags
 * that the panel observes. searchPeers replaces the results and sets every flag, so it must run on
 * the main thread, as LiveData.setValue requires.
 */
package viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.classplus.app.data.model.antmedia.RoomParticipants
import co.classplus.app.data.model.live.LiveOrgSettings
import java.util.concurrent.CopyOnWriteArrayList

/** The people panel: searches the shown participants by name. */
class RoomViewModel(private val orgSettings: () -> LiveOrgSettings?) : ViewModel() {

    private val listUpdated = MutableLiveData<Boolean>()
    private val noPeerFoundOnSearch = MutableLiveData<Boolean>()
    private val noPeerJoined = MutableLiveData<Boolean>()
    private var searchText = ""

    /** The participants that match the last search (the whole list for an empty search). */
    val results = CopyOnWriteArrayList<RoomParticipants>()

    fun listUpdated(): LiveData<Boolean> = listUpdated

    fun noPeerFoundOnSearch(): LiveData<Boolean> = noPeerFoundOnSearch

    fun noPeerJoined(): LiveData<Boolean> = noPeerJoined

    fun searchText() = searchText

    /**
     * The supplier is called each time, so this returns the current settings rather than those at
     * construction.
     */
    fun orgDetails(): LiveOrgSettings? = orgSettings()

    fun resetSearch() {
        // Resets only the no-one-joined flag; the search text and results stay as they were.
        noPeerJoined.value = false
    }

    /** Keeps the participants whose name contains the text (ignoring case) and tells the panel to redraw. */
    fun searchPeers(text: String, participants: CopyOnWriteArrayList<RoomParticipants>) {
        searchText = text
        // An empty text keeps everyone; a participant with a null name never matches a non-empty
        // text.
        val matches = participants.filter { text.isEmpty() || it.name?.contains(text, ignoreCase = true) == true }
        results.clear()
        results.addAll(matches)
        // This flag is set only for a non-empty search with no match, so an empty room shows the
        // no-one-joined state instead.
        noPeerFoundOnSearch.value = text.isNotEmpty() && matches.isEmpty()
        noPeerJoined.value = participants.isEmpty()
        listUpdated.value = true
    }
}

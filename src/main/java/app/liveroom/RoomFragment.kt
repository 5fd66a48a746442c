/*
 * Shows the live room's participant list with a search box and, when enabled, separate purchased
 * and demo tabs. recountParticipants splits the activity view model's roomParticipants into
 * purchasedList and demoList. showParticipantList hands one list to the adapter, and the block it
 * passes recounts and may reveal the tabs. Typed text goes to RoomViewModel.searchPeers, and the
 * results come back through the listUpdated and noPeerFoundOnSearch observers. isDemoTab is the
 * shared state that decides which list a refresh or a search uses. roomViewModel is built in
 * onCreate, and onCreateView then binds it, sets up the list and the search, and registers the
 * observers.
 */
package app.liveroom

import app.adapters.RoomParticipantsAdapter
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import bindings.RoomFragmentBinding
import call.CallManager
import co.classplus.app.data.model.antmedia.RoomParticipants
import co.rios.vmkev.R
import app.extensions.*
import kotlinx.coroutines.launch
import app.constants.AppLogger
import app.livesession.viewmodel.LiveSessionViewModel
import viewmodels.RoomViewModel
import java.util.concurrent.CopyOnWriteArrayList

class RoomFragment : BaseFragment() {

    /**
     * Assigned only in onCreateView, so any binding access before the view exists throws.
     */
    private lateinit var roomFragmentBinding: RoomFragmentBinding
    /**
     * Created in onCreate, which must run first because onCreateView puts it into the binding.
     */
    private lateinit var roomViewModel: RoomViewModel

    override fun onViewReady(mView: View) {}

    /**
     * Uses the activity as the scope, so this fragment shares its instance with other users of the
     * same activity; lazy, so it is first read only once the fragment is attached.
     */
    private val activityViewModel by lazy {
        ViewModelProvider(requireActivity()).get(LiveSessionViewModel::class.java)
    }

    /**
     * The adapter starts empty and is filled only through showParticipantList. The blocked test,
     * the hand-raise limit and counter, and the 100ms and zero-lag flags come from the view model.
     */
    private val participantsAdapter by lazy {
        RoomParticipantsAdapter(
            CopyOnWriteArrayList(), activityViewModel.isHms(),
            activityViewModel.isZeroLagEnabled(),
            parentFragmentManager,
            ::isBlockedUser,
            ::updateParticipant,
            activityViewModel::isHandRaiseLimitAvailable,
            activityViewModel::updateHandRaiseCounter
        )
    }

    /**
     * True while the demo tab is selected; peer-count refreshes, search, clearSearch and
     * showParticipantList all branch on it.
     */
    private var isDemoTab = false
    /**
     * Search text remembered per tab, so switching tabs can restore what was typed in that tab.
     */
    var demoSearchText = ""
    var purchasedSearchText = ""
    /**
     * Both lists are emptied and refilled by recountParticipants; CopyOnWriteArrayList iterators
     * walk a snapshot, so a recount during iteration does not disturb an ongoing pass.
     */
    private val purchasedList = CopyOnWriteArrayList<RoomParticipants>()
    private val demoList = CopyOnWriteArrayList<RoomParticipants>()

    fun isBlockedUser(connectionId: String?): Boolean {
        return activityViewModel.isBlockedUser(connectionId)
    }

    private fun isPeerListEmpty(): Boolean {
        return activityViewModel.hasNoPeers()
    }

    private fun observeViewModel() {
        // With tabs shown, the peers are reclassified and the selected tab's list is redrawn;
        // without tabs, the full participant list is shown; nothing runs once the fragment is
        // detached.
        CallManager.getInstance().peerCountChanged().observe(viewLifecycleOwner) {
            if (isAdded)
                lifecycleScope.launch {
                    if (roomFragmentBinding.llLivePersonTabs.isVisible) {
                        recountParticipants()
                        showParticipantList(if (isDemoTab) demoList else purchasedList)
                    } else showParticipantList(activityViewModel.roomParticipants())
                }
        }

        // Each blocked id is matched on connectionID; the adapter redraws the matching rows that it
        // shows.
        activityViewModel.metaDataValues().observe(viewLifecycleOwner) {
            // A null blocked list does nothing; otherwise every participant is scanned once per
            // blocked id.
            it.blocked?.forEach { blockedId ->
                activityViewModel.roomParticipants().forEachIndexed { index, participant ->
                    if (participant.connectionID == blockedId)
                        participantsAdapter.notifyParticipantChanged(participant)
                }
            }
        }

        activityViewModel.participantUpdates().observe(viewLifecycleOwner) {
            participantsAdapter.notifyParticipantChanged(it)

            // A withdrawn acceptance also clears the accepted hand-raise flag; other statuses only
            // redraw the row.
            if (it.studentMetaData?.handraiseStatus == "HR_REQ_ACC_WITHDRAW") {
                setRaiseHandAccepted(false)
            }
        }

        // Only a true emission replaces the list with the search results; false leaves the current
        // list.
        roomViewModel.listUpdated().observe(viewLifecycleOwner) {
            if (isAdded)
                if (it) {
                    lifecycleScope.launch {
                        showParticipantList(roomViewModel.results)
                    }
                }
        }

        // The empty-result panel repeats the current search text in its description.
        roomViewModel.noPeerFoundOnSearch().observe(viewLifecycleOwner) {
            if (it) {
                roomFragmentBinding.llNoSearchResult.makeVisible()
                roomFragmentBinding.tvNoSearchResultDesc.text =
                    getString(R.string.live_class_no_result_desc, roomViewModel.searchText())
            } else
                roomFragmentBinding.llNoSearchResult.setGone()
        }

        roomViewModel.noPeerJoined().observe(viewLifecycleOwner) {
            if (it)
                roomFragmentBinding.liveClassEmptyChatLayout.makeVisible()
            else
                roomFragmentBinding.liveClassEmptyChatLayout.setGone()
        }

        // Three cases: a hidden count shows only the plain label, a formatted count goes through
        // formatCount(count, 1), and otherwise the raw number is inserted.
        activityViewModel.peerCount().observe(viewLifecycleOwner) { count ->
            if (activityViewModel.isCountHidden())
                roomFragmentBinding.tvPeopleCount.text =
                    getString(R.string.people)
            else if (activityViewModel.shouldFormatCount())
                roomFragmentBinding.tvPeopleCount.text = String.format(
                    getString(R.string.people_count),
                    activityViewModel.formatCount(count, 1)
                )
            else
                roomFragmentBinding.tvPeopleCount.text =
                    String.format(getString(R.string.people_count), count)
        }
    }


    /**
     * Blocks or unblocks the participant; a null connection id changes nothing and refreshes no row.
     */
    private fun updateParticipant(connId: String?, position: Int, participantName: String?) {
        // position is the row the adapter passed in, so only that row is redrawn.
        if (connId != null) {
            activityViewModel.toggleBlockedUser(connId)
            roomFragmentBinding.rvParticipants.adapter?.notifyItemChanged(position)
        }
    }


    fun setRaiseHandAccepted(isRaiseHandAccepted: Boolean) {
        activityViewModel.setHandRaiseAccepted(isRaiseHandAccepted)
    }

    /**
     * The block recounts and reveals the tabs once any demo participant exists, but only while the
     * demo tab is not selected; the clear icon is refreshed in every case.
     */
    private fun showParticipantList(list: CopyOnWriteArrayList<RoomParticipants>) {
        participantsAdapter.replaceParticipants(list) {
            if (!isDemoTab) {
                recountParticipants()
                if (demoList.size > 0) roomFragmentBinding.llLivePersonTabs.makeVisible()
            }
            updateClearIcon()
        }
    }


    /**
     * The unselected tab gets a 1dp grey underline and normal weight; the selected tab gets a 2dp
     * primary-colour underline and bold text.
     */
    private fun updateTabStyles(
        selectedView: View,
        selectedText: TextView,
        unselectedView: View,
        unselectedText: TextView
    ) {
        unselectedView.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.separator_grey
            )
        )
        unselectedView.setHeightDp(1F)
        unselectedText.setTypeface(
            unselectedText.typeface,
            Typeface.NORMAL
        )
        selectedView.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.colorPrimary
            )
        )
        selectedView.setHeightDp(2F)
        selectedText.setTypeface(selectedText.typeface, Typeface.BOLD)
    }

    /**
     * Rebuilds both lists from scratch, so a participant never appears twice across calls.
     */
    fun recountParticipants() {
        demoList.clear()
        purchasedList.clear()
        activityViewModel.roomParticipants().forEach {
            classifyParticipant(it)
        }
        // The purchased title shows one less than the list size, e.g. 5 non-demo participants give
        // a title count of 4; the demo title uses the raw size.
        val purchasedCount = purchasedList.size.minus(1)
        roomFragmentBinding.tvPurchasedTitle.setSpannedText(
            String.format(
                getString(R.string.purchased_count), purchasedCount.toString()
            )
        )
        roomFragmentBinding.tvDemoTitle.setSpannedText(
            String.format(
                getString(R.string.demo_count), demoList.size.toString()
            )
        )
    }

    // Peers with a demo-student role go to the demo tab, all others to the purchased tab
    private fun classifyParticipant(participant: RoomParticipants) {

        // Role names are compared ignoring case against the two demo role names; any other role
        // falls to purchased.
        if (participant.hmsPeer?.hmsRole?.name?.equals("demostudent", true)
                .isTrue() ||
            participant.hmsPeer?.hmsRole?.name?.equals("demostudentwebrtc", true)
                .isTrue()
        )
            demoList.add(participant)
        else
            purchasedList.add(participant)
    }

    private fun resetRoomSearch() {
        roomViewModel.resetSearch()
    }

    private fun clearSearch() {
        // setText fires the TextWatcher synchronously, so this also runs an empty search on the
        // current tab and blanks that tab's remembered text.
        roomFragmentBinding.etSearch.setText("")
        roomFragmentBinding.llNoSearchResult.setGone()
        if (roomFragmentBinding.llLivePersonTabs.isVisible)
            // Without tabs, no direct redraw happens here; the empty search's results arrive
            // through listUpdated.
            showParticipantList(if (isDemoTab) demoList else purchasedList)
    }

    private fun setupSearch() {
        roomFragmentBinding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Without tabs, the search covers every participant CallManager reports.
                var listToSearch = CallManager.getInstance().allParticipants()

                // With tabs shown, search only the selected tab and remember its text
                if (roomFragmentBinding.llLivePersonTabs.isVisible) {
                    if (isDemoTab) {
                        listToSearch = demoList
                        demoSearchText = s.toString().trim()
                    } else {
                        listToSearch = purchasedList
                        purchasedSearchText = s.toString().trim()
                    }
                }

                // Results are not returned here; they arrive through the listUpdated and
                // noPeerFoundOnSearch observers.
                roomViewModel.searchPeers(
                    s.toString().trim(),
                    listToSearch
                )
                updateClearIcon()
            }
        })

        roomFragmentBinding.ivClearSearchText.setOnClickListener {
            clearSearch()
        }
    }


    private fun setupParticipantList() {
        roomFragmentBinding.rvParticipants.apply {
            layoutManager = LinearLayoutManager(requireActivity()).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            setHasFixedSize(true)
            adapter = participantsAdapter
        }

        // Tabs appear only when the org's isLiveClassShareEnabled passes isYes() and the session
        // count passes isGreaterThan(1).
        roomFragmentBinding.llLivePersonTabs.visibility =
            (roomViewModel.orgDetails()?.isLiveClassShareEnabled
                .isYes() && activityViewModel.sessionCount().isGreaterThan(1)).toVisibleOrGone()


        if (roomFragmentBinding.llLivePersonTabs.isVisible) {

            // The purchased tab is the initial selection, so it is counted, shown and styled
            // first.
            isDemoTab = false
            recountParticipants()
            showParticipantList(purchasedList)
            updateTabStyles(
                roomFragmentBinding.viewPurchased,
                roomFragmentBinding.tvPurchasedTitle,
                roomFragmentBinding.viewDemo,
                roomFragmentBinding.tvDemoTitle
            )

            roomFragmentBinding.llPurchasedTab.setOnClickListener {
                // isDemoTab is set before setText below, so the watcher stores the text under this
                // tab and searches this tab's list.
                isDemoTab = false
                updateTabStyles(
                    roomFragmentBinding.viewPurchased,
                    roomFragmentBinding.tvPurchasedTitle,
                    roomFragmentBinding.viewDemo,
                    roomFragmentBinding.tvDemoTitle
                )
                participantsAdapter.setDemoTab(false)
                showParticipantList(purchasedList)
                val purchasedCount = purchasedList.size.minus(1)
                roomFragmentBinding.tvPurchasedTitle.setSpannedText(
                    String.format(
                        getString(R.string.purchased_count),
                        purchasedCount.toString()
                    )
                )

                // Restoring the text re-runs the search through the watcher; empty text clears the
                // search instead.
                if (purchasedSearchText.hasText())
                    roomFragmentBinding.etSearch.setText(purchasedSearchText)
                else clearSearch()

            }

            roomFragmentBinding.llDemoTab.setOnClickListener {
                // Same order as the purchased tab: the flag changes first so the restored search
                // text applies to demoList.
                isDemoTab = true
                updateTabStyles(
                    roomFragmentBinding.viewDemo,
                    roomFragmentBinding.tvDemoTitle,
                    roomFragmentBinding.viewPurchased,
                    roomFragmentBinding.tvPurchasedTitle
                )
                participantsAdapter.setDemoTab(true)
                showParticipantList(demoList)
                roomFragmentBinding.tvDemoTitle.setSpannedText(
                    String.format(
                        getString(R.string.demo_count), demoList.size.toString()
                    )
                )

                if (demoSearchText.hasText())
                    roomFragmentBinding.etSearch.setText(demoSearchText)
                else clearSearch()
            }
        } else showParticipantList(activityViewModel.roomParticipants())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppLogger.d("@@RoomFragment", "onCreate: ")
        super.onCreate(savedInstanceState)
        // Registers this fragment with whatever parentCallback() returns, and skips it when that
        // is null.
        parentCallback()?.register(this)
        roomViewModel = ViewModelProvider(this, vmFactory).get(RoomViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        AppLogger.d("@@RoomFragment", "onCreateView: ")

        roomFragmentBinding =
            RoomFragmentBinding.inflate(
                inflater,
                container,
                false
            )
        roomFragmentBinding.viewModel = roomViewModel
        // The binding's LiveData follows the fragment's own lifecycle, not the view lifecycle the
        // observers use.
        roomFragmentBinding.lifecycleOwner = this

        // Asks the activity view model to close this fragment, then marks the room hidden only if
        // still attached.
        roomFragmentBinding.ivClose.setOnClickListener {
            activityViewModel.closeFragment("@@RoomFragment")

            if (isAdded)
                activityViewModel.setRoomVisible(false)
        }

        // The list is set up before the search listener and the observers, so the adapter and the
        // initial lists exist before any update arrives.
        setupParticipantList()
        setupSearch()
        observeViewModel()
        return roomFragmentBinding.root
    }

    override fun onResume() {
        super.onResume()
        // The search text may have changed while the fragment was paused, so the icon is refreshed
        // here.
        updateClearIcon()
    }

    private fun updateClearIcon() {
        // The clear icon shows only while the view model holds non-empty search text.
        if (roomViewModel.searchText().isNotEmpty())
            roomFragmentBinding.ivClearSearchText.makeVisible()
        else
            roomFragmentBinding.ivClearSearchText.setGone()
    }

    companion object {
        fun create() = RoomFragment()
    }
}

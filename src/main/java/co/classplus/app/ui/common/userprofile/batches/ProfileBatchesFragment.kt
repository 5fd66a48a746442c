/*
 * Loads the profile user's batch progress through its own presenter and shows it in a RecyclerView
 * that can switch between compact and full rows. The adapter reports two actions back: a
 * notification switch, which is matched to a batch by name and sent to the server, and a progress
 * tap, which opens a dialog. Each change of data or mode rebuilds the adapter from the stored
 * list.
 */
package co.classplus.app.ui.common.userprofile.batches

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.batch.progress.BatchProgressAdapter
import base.BaseFragment
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.Tab
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.classplus.app.ui.common.userprofile.UserProfilePresenter
import co.classplus.app.ui.common.userprofile.UserProfileView
import co.rios.vmkev.R

/**
 * The profile's batches tab: the student's batches with progress, in compact rows or in full with
 * the notifications switch; a tap on the progress shows its detail.
 */
class ProfileBatchesFragment : BaseFragment(), UserProfileView, BatchProgressAdapter.Listener {

    lateinit var presenter: UserProfilePresenter<UserProfileView>
    private var batches = ArrayList<BatchProgressModel>()
    /**
     * Starts compact; only the toggle button flips it.
     */
    private var compact = true
    private lateinit var recyclerView: RecyclerView
    private lateinit var toggleButton: Button
    private lateinit var emptyView: View

    /**
     * Falls back to -1 when the fragment has no MetaData.
     */
    private val userId: Int get() = getMetaData()?.userId ?: -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile_batches, container, false)

    override fun onViewCreated(view: View) {
        activityComponent.inject(this)
        // Attach must come before loadBatches, or the reply would be dropped as unattached.
        presenter.onAttach(this)
        recyclerView = view.findViewById(R.id.rv_batches)
        emptyView = view.findViewById(R.id.tv_empty)
        toggleButton = view.findViewById(R.id.btn_toggle_view)
        toggleButton.setOnClickListener {
            compact = !compact
            showBatches()
        }
        presenter.loadBatches(userId)
    }

    override fun onDestroyView() {
        // Detaching here drops a batch reply that arrives after the view is gone.
        presenter.onDetach()
        super.onDestroyView()
    }

    override fun onBatchesLoaded(batches: ArrayList<BatchProgressModel>) {
        this.batches = batches
        showBatches()
    }

    private fun showBatches() {
        // The button names the other mode, the one a tap switches to.
        toggleButton.setText(if (compact) R.string.show_full_view else R.string.show_compact_view)
        // The empty view appears only when the loaded list is empty, and also before the first
        // load when the toggle is used.
        emptyView.visibility = if (batches.isEmpty()) View.VISIBLE else View.GONE
        // A new adapter is built in the current mode on each call, rather than the old one being
        // updated.
        recyclerView.adapter = BatchProgressAdapter(compact).also {
            it.setListener(this)
            it.setItems(batches)
        }
    }

    override fun onToggle(isChecked: Boolean, itemTitle: String) {
        // A batch is found by name. With two batches of the same name the first one is used; with
        // no match nothing is sent.
        val batch = batches.firstOrNull { it.name == itemTitle } ?: return
        // Sent without a loading indicator; the switch keeps its new state whatever the reply.
        presenter.setBatchNotifications(userId, batch.batchId, isChecked)
    }

    override fun onProgress(percentage: Int, itemTitle: String, totalContentCount: Int, batchName: String) {
        AlertDialog.Builder(requireContext())
            .setTitle(itemTitle)
            .setMessage(getString(R.string.batch_progress_detail, batchName, percentage, totalContentCount))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    companion object {
        @JvmStatic
        fun newInstance(metaData: MetaData, tab: Tab) = ProfileBatchesFragment().apply { arguments = tabArguments(metaData, tab) }
    }
}

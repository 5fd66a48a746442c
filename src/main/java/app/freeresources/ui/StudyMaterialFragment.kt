/*
 * Shows one folder level of study material, either free resources or one batch's material. A level
 * holds sub-folders, attachments and, at a batch's top level, an external link, and editors can
 * add, rename, delete, upload and filter these items. onAttach reads the factory arguments,
 * onCreateView creates the view model, and onFragmentViewCreated wires the listeners, observers,
 * search, sorting and the refresh broadcast. List reloads go through loadFolders, which sends the
 * current tag selection, search query and sort key to the view model. The folderStatus result
 * returns through observeViewModel and is drawn by renderFolderContents, while results from the
 * pickers, the folder editor and the tag screen arrive in onActivityResult.
 */
package app.freeresources.ui

import app.analytics.AnalyticsTracker
import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.constants.AttachmentFactory
import app.constants.Constants
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.TagsUtil
import app.extensions.isNotEmpty
import app.extensions.makeVisible
import app.extensions.setGone
import bottomsheet.BottomSheetFragment
import bottomsheet.FragmentHost
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.freeresources.FolderModel
import co.classplus.app.data.model.freeresources.MultilevelFolderResponse.MultilevelFolder
import co.classplus.app.data.model.freeresources.StudyMaterialModel
import co.classplus.app.data.model.notices.history.Attachment
import co.classplus.app.ui.common.aboutus.CommonWebViewActivity
import co.classplus.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.classplus.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity
import co.classplus.app.ui.common.freeresources.selecttags.SelectTagsActivity
import co.classplus.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity
import co.rios.vmkev.R
import app.common.ApiException
import base.BaseFragment
import app.common.ResourceStatus
import databinding.FragmentStudyMaterialBinding
import databinding.HeaderBinding
import databinding.SearchBinding
import databinding.SectionBinding
import app.dialogs.ActionDialog
import dialogs.ConfirmDialogFragment
import dialogs.InputDialogFragment
import ui.BatchCodeEvent
import java.util.Locale
import java.util.concurrent.TimeUnit
import upload.UploadDialog
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import droidninja.filepicker.models.sort.SortingTypes
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import androidx.core.view.ViewCompat

/**
 * Serves as the adapter's listener for non-guest users and as the host of the add-material bottom
 * sheet, whose choices come back through onBottomSheetItemSelected.
 */
class StudyMaterialFragment : BaseFragment(), StudyMaterialAdapter.AdapterListener, FragmentHost {
    /**
     * Builds instances whose argument keys must match the strings that onAttach and
     * onFragmentViewCreated read back.
     */
    companion object Factory {
        /**
         * A folderId of 0 marks the top level, where the batch external link can be shown and
         * offered. filterVisible defaults to true, which is also the fallback used when the
         * argument is read.
         */
        fun newInstance(batchDetails: BatchBaseModel?, settings: BatchCoownerSettings?, isFreeResources: Boolean, folderId: Int, filterVisible: Boolean = true): StudyMaterialFragment {
            val bundle = Bundle().apply {
                putParcelable("param_batch_details", batchDetails)
                putParcelable("param_coowner_settings", settings)
                putBoolean("PARAM_IS_FREE_RESOURCE", isFreeResources)
                putBoolean("PARAM_FILTER_VISIBLE", filterVisible)
                putInt("PARAM_FOLDER_ID", folderId)
            }
            return StudyMaterialFragment().apply {
                arguments = bundle
            }
        }

        /**
         * Sets only the filter flag, so onAttach falls back to free-resource mode and folder 0,
         * and batch and co-owner settings stay null. requireArguments still succeeds because a
         * bundle is always attached here.
         */
        fun newInstanceWithFilter(filterVisible: Boolean): StudyMaterialFragment {
            return StudyMaterialFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("PARAM_FILTER_VISIBLE", filterVisible)
                }
            }
        }
    }

    /**
     * The hosting context must implement this, or onAttach throws. canEditBatch gates the add
     * sheet, the more-options menu and folder edit and delete. setFilterApplied reports whether
     * any tag is selected after the tag screen returns.
     */
    interface FragmentListener {
        fun canEditBatch(): Boolean

        fun setFilterApplied(isFilterApplied: Boolean)

        fun onDataChanged()
    }

    /**
     * External-link record of the last rendered folder, replaced on every render. Null means there
     * is no link to show, edit or delete.
     */
    private var studyMaterial: StudyMaterialModel? = null
    private lateinit var viewModel: StudyMaterialViewModel
    lateinit var viewBinding: FragmentStudyMaterialBinding
    lateinit var sectionBinding: SectionBinding
    lateinit var searchBinding: SearchBinding
    lateinit var headerBinding: HeaderBinding
    /**
     * Created in onFragmentViewCreated; until then the ?. call in showAddMaterialSheet does
     * nothing.
     */
    var bottomSheet: BottomSheetFragment? = null
    var sortMenu: PopupMenu? = null
    /**
     * Set in onAttach and cleared in onDestroy. While it is null, getSelectedTagsString returns
     * null and every canEditBatch check fails.
     */
    var listener: FragmentListener? = null
    /**
     * Set only by the debounced search stream. It is sent with each load, handed to the adapter
     * with each render, and switches the empty message to no-results.
     */
    private var searchQuery: String? = null
    private var adapter: StudyMaterialAdapter? = null
    private var batch: BatchBaseModel? = null
    private var coownerSettings: BatchCoownerSettings? = null
    /**
     * Event-bus subscription from subscribeBatchEvents, disposed in onDestroy.
     */
    private var batchSubscription: Disposable? = null
    /**
     * Holds the search debounce subscription; created in setupSearch and disposed in onDestroy.
     */
    private var disposables: CompositeDisposable? = null
    private var searchSubject: PublishSubject<String>? = null
    /**
     * Sort key sent with every load. It is reset to created-at on each view creation and changed
     * only by the sort menu.
     */
    private var sortBy: String? = null
    /**
     * Folder being shown, with 0 for the top level. It goes to the view model, to folder and
     * attachment deletion, and to the new-folder screen as the parent.
     */
    var folderId = 0
    /**
     * True when at least one tag came back selected from the tag screen. It sets the filter icon
     * and keeps the search bar and count visible on an empty result.
     */
    var hasSelectedTags = false
    /**
     * True for free resources, false for a batch, and true when the argument is missing. It
     * selects the edit rules, the sort key for names, the analytics screen name and whether
     * batch-only views appear.
     */
    private var freeResource = true
    /**
     * Full tag list with a selection flag on each tag, not only the selected ones. It is sent to
     * and returned from the tag screen, and mergeTags rebuilds it when tags are reloaded.
     */
    private var selectedTags: ArrayList<NameId> = ArrayList()
    /**
     * Working set for the current upload. Picker results fill it, upload results update it, and it
     * is cleared on cancel, on dismissing the failure dialog or on a new pick.
     */
    private val selectedAttachments: ArrayList<Attachment> = ArrayList()
    /**
     * While registered, each folder-created broadcast triggers a reload from the first page.
     */
    private val refreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadFolders(true)
        }
    }

    /**
     * Injection runs before vmFactory is read. The view model is scoped to this fragment, so it
     * outlives a recreated view.
     */
    private fun setupViewModel(rootView: View) {
        getComponent().inject(this)

        attachRootView(rootView as ViewGroup)

        viewModel = ViewModelProvider(this, vmFactory).get(StudyMaterialViewModel::class.java)
    }

    /**
     * Ignores choices from any other sheet id. Item ids match showAddMaterialSheet: 1 new folder,
     * 2 image, 3 document, 4 external link.
     */
    override fun onBottomSheetItemSelected(item: MyBottomSheetDTO, sheetId: String?) {
        if (sheetId != "ADD_STUDY_MATERIAL_SHEET") return

        // The sheet is closed before any screen, picker or permission prompt opens.
        bottomSheet?.dismiss()

        when (item.id) {
            1 -> {
                // Options 1 to 3 need both camera and storage permission. Option 1 uses request
                // code 1, images 2346 and documents 2345.
                if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    openNewFolderScreen(1, null)
                } else {
                    requestPermissions(1, *viewModel.buildPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA))
                }
            }

            2 -> {
                if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    openImagePicker()
                } else {
                    requestPermissions(2346, *viewModel.buildPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA))
                }
            }

            3 -> {
                if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    openFilePicker()
                } else {
                    requestPermissions(2345, *viewModel.buildPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA))
                }
            }

            4 -> {
                // An empty link with isEdit false makes this an add; showMoreOptions reuses the
                // same dialog with the current URL for an edit.
                showExternalLinkDialog("", false)
            }
        }
    }

    /**
     * The submitted text goes to the view model unchanged. linkStatus later reports the outcome
     * and triggers a reset reload.
     */
    private fun showExternalLinkDialog(link: String, isEdit: Boolean) {
        val dialog = InputDialogFragment.newInstance(getString(R.string.enter_study_material_link), getString(R.string.cancel), getString(R.string.save), getString(R.string.please_url_here), false, link)
        dialog.setOnSubmitListener(object : InputDialogFragment.OnSubmitListener {
            override fun onSubmitClick(text: String) {
                dialog.dismiss()
                viewModel.addExternalLink(text, isEdit)
            }
        })
        dialog.show(childFragmentManager, InputDialogFragment.TAG)
    }

    /**
     * Retry goes through applyFilter, which sends an empty string for free resources and the batch
     * code otherwise.
     */
    override fun onRetry() = applyFilter()

    private fun setupSearch() {
        searchBinding.searchView.findViewById<View>(androidx.appcompat.R.id.search_plate).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
        // Every text change is pushed into this subject, and the debounce below turns a burst of
        // typing into a single load.
        searchSubject = PublishSubject.create()

        disposables = CompositeDisposable()

        // A query reaches loadFolders only after 750 ms pass without a further change; for
        // example, typing "abc" quickly gives one reset load with "abc". Results are observed on
        // the main thread because they write fields and start view updates.
        searchSubject?.debounce(750L, TimeUnit.MILLISECONDS)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ query: String? ->
            searchQuery = query
            loadFolders(true)
        }, { throwable: Throwable ->
            throwable.printStackTrace()
        })?.let { disposable: Disposable ->
            disposables?.add(disposable)
        }

        // Returning false keeps the SearchView's default close behaviour after the title row is
        // shown again.
        searchBinding.searchView.setOnCloseListener {
            searchBinding.layoutSearchTitle.visibility = View.VISIBLE
            false
        }

        searchBinding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submit gets the default handling; the debounced change stream already carries the
            // query.
            override fun onQueryTextSubmit(query: String): Boolean = false

            override fun onQueryTextChange(newText: String): Boolean {
                // Clearing the text also emits, so an empty query reloads the unfiltered list once
                // the debounce passes.
                searchSubject?.onNext(newText)
                return true
            }
        })

        searchBinding.searchView.setOnSearchClickListener { searchBinding.layoutSearchTitle.visibility = View.GONE }

        // The search collapses only when focus is lost with an empty query, so a typed filter
        // keeps the field open.
        searchBinding.searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (!hasFocus && !isNotEmpty(searchBinding.searchView.query.toString())) {
                searchBinding.searchView.onActionViewCollapsed()
                searchBinding.layoutSearchTitle.visibility = View.VISIBLE
            }
        }
    }

    /**
     * onError gets null when the error is not an ApiException or when the API error has no message
     * text.
     */
    fun handleApiError(e: Throwable?) {
        val message = (e as? ApiException)?.error?.message

        if (isNotEmpty(message)) onError(message)
        else onError(null)
    }

    fun hideRefreshLoader() {
        viewBinding.swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Analytics are logged only for batch material. The filter button calls applyFilter; the tag
     * screen itself opens only from the tagsStatus success handler.
     */
    fun setupClickListeners() {
        headerBinding.btnAddMaterial.setOnClickListener {
            if (!freeResource) trackEvent("batch_study_material_add_click")
            showAddMaterialSheet()
        }

        searchBinding.ivSearch.setOnClickListener { expandSearchView() }

        sectionBinding.llSortType.setOnClickListener { showSortMenu() }

        sectionBinding.llFilter.setOnClickListener { applyFilter() }
    }

    /**
     * Opens the chosen folder in its own screen, passing the batch, co-owner settings, mode,
     * folder tags and filter flag.
     */
    override fun onFolderClick(folderModel: FolderModel) {
        MultilevelFolderDetailsActivity.start(requireActivity(), folderModel.name, folderModel.id, batch, coownerSettings, freeResource, "StudyMaterialFragment", folderModel.tags, viewModel.filterVisible)
        requireActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_to_left)
    }

    /**
     * Reloads from the first page and marks the data as loaded.
     */
    override fun onReloadRequested() {
        loadFolders(true)
        setDataLoaded(true)
    }

    /**
     * Sorting by name uses NAME for free resources and TITLE for batch material, and either choice
     * reloads from the first page. Any other menu id returns false and is not consumed.
     */
    private fun setupSortMenu() {
        sortMenu = PopupMenu(requireContext(), sectionBinding.llSortType)
        sortMenu?.inflate(R.menu.menu_sort)
        sortMenu?.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.sort_option_recently_added) {
                sortBy = Constants.SortKey.CREATED_AT.value
                loadFolders(true)
                return@setOnMenuItemClickListener true
            } else if (item.itemId == R.id.sort_option_name) {
                sortBy = if (freeResource) Constants.SortKey.NAME.value else Constants.SortKey.TITLE.value
                loadFolders(true)
                return@setOnMenuItemClickListener true
            }
            false
        }
    }

    /**
     * Tapping an attachment opens the delete confirmation.
     */
    override fun onAttachmentClick(attachment: Attachment) {
        showDeleteAttachmentDialog(attachment)
    }

    override fun onFragmentViewCreated(rootView: View) {
        setupClickListeners()

        observeViewModel()

        // A batch id of 0 is sent when no batch was passed. View type 1 marks batch material and 0
        // marks free resources.
        if (!freeResource) viewModel.setBatchId(batch?.batchId ?: 0)

        viewModel.setViewType(if (!freeResource) 1 else 0)

        viewModel.setFolderId(folderId)

        bottomSheet = BottomSheetFragment(childFragmentManager, this, false)

        setupSortMenu()

        setupSearch()

        // canEdit controls the header, the add area and the more-options button. A child account
        // without edit rights also gets the child-only message and loses the banner and the search
        // bar.
        val canEdit = if (freeResource) viewModel.isFreeEditAllowed() else viewModel.isBatchEditAllowed(batch, coownerSettings)

        if (canEdit) {
            headerBinding.root.visibility = View.VISIBLE

            viewBinding.llAddStudyMaterial.visibility = View.VISIBLE

            viewBinding.ivMoreOptions.visibility = View.VISIBLE
        } else {
            if (viewModel.isChildAccount) {
                viewBinding.llNoContent.visibility = View.VISIBLE

                viewBinding.tvNoContent.text = getString(R.string.this_will_only_accessible_by_your_childs_account)

                sectionBinding.banner.setGone()

                searchBinding.root.visibility = View.GONE
            }

            headerBinding.root.visibility = View.GONE

            viewBinding.llAddStudyMaterial.visibility = View.GONE

            viewBinding.ivMoreOptions.visibility = View.GONE
        }

        if (!freeResource) headerBinding.tvHeaderMessage.text = getString(R.string.file_will_be_visible_all_students_in_batch)

        // Guests get a listener that sends every interaction to the login screen
        val adapterListener: StudyMaterialAdapter.AdapterListener = if (viewModel.isGuest) createAdapterListener() else this

        // The adapter starts empty and is filled by renderFolderContents. Its filter flag follows
        // the free-resource mode, not the PARAM_FILTER_VISIBLE argument.
        adapter = StudyMaterialAdapter(ArrayList<FolderModel>(), ArrayList<Attachment>(), adapterListener).also {
            it.setFilterVisible(freeResource)
        }

        viewBinding.rvStudyMaterial.adapter = adapter

        // Edit rights are set again on every render, so a later change in settings is picked up
        // there.
        adapter?.setEditable(if (freeResource) viewModel.isFreeEditAllowed() else viewModel.isBatchEditAllowed(batch, coownerSettings))

        viewBinding.rvStudyMaterial.layoutManager = LinearLayoutManager(requireContext())

        // Load the next page once the list is scrolled to its bottom
        viewBinding.nestedScrollView.viewTreeObserver.addOnScrollChangedListener(ViewTreeObserver.OnScrollChangedListener {
            // A result of zero means the bottom of the list lines up exactly with the bottom of
            // the visible area. For example, list bottom 2400, height 1600 and scrollY 800 give 0,
            // which requests the next page unless a load is running or no more pages exist.
            if (viewBinding.nestedScrollView.findViewById<View>(R.id.rv_study_material).bottom - (viewBinding.nestedScrollView.height + viewBinding.nestedScrollView.scrollY) == 0) {
                if (!viewModel.isLoading) {
                    if (viewModel.hasMore) loadFolders(false)
                }
            }
        })

        // Nested scrolling is off so the outer scroll view moves the list, which is the scroll the
        // bottom check above measures.
        ViewCompat.setNestedScrollingEnabled(viewBinding.rvStudyMaterial, false)

        // The spinner is hidden at once; showRefreshLoader shows it again if folderStatus reports
        // LOADING.
        viewBinding.swipeRefreshLayout.setOnRefreshListener {
            viewBinding.swipeRefreshLayout.isRefreshing = false

            reloadFoldersAfterChange()
        }

        // Every new view starts sorted by creation time, whatever sort was chosen before.
        sortBy = Constants.SortKey.CREATED_AT.value

        sectionBinding.tvTitle.setText(R.string.folder)

        sectionBinding.llSortType.makeVisible()

        // The filter button appears only for batch material.
        if (freeResource) sectionBinding.llFilter.setGone()
        else sectionBinding.llFilter.makeVisible()

        listener?.onDataChanged()

        // Must stay paired with the unregister in onDestroy; a re-created view registers once. Each
        // broadcast reloads from the first page.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver)
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(refreshReceiver, IntentFilter("API_CREATE_FREE_RES_FOLDER"))

        viewBinding.ivMoreOptions.setOnClickListener { showMoreOptions() }

        // Opens the external link in the in-app web view, but only when a non-empty URL is known.
        viewBinding.llExternalLink.setOnClickListener {
            val studyMaterial = this.studyMaterial
            if (studyMaterial != null && !TextUtils.isEmpty(studyMaterial.batchStudyMaterialUrl)) {
                val intent = Intent(requireActivity(), CommonWebViewActivity::class.java)
                intent.putExtra("PARAM_URL", studyMaterial.batchStudyMaterialUrl)
                startActivity(intent)
            }
        }

        subscribeBatchEvents()

        // A missing argument counts as visible. This value feeds isFilterVisible, folder
        // navigation and the new-folder screen.
        viewModel.filterVisible = requireArguments().getBoolean("PARAM_FILTER_VISIBLE", true)
    }

    /**
     * Deletion is keyed by the current folder id; deleteAttachmentStatus reloads from the first
     * page on success.
     */
    private fun showDeleteAttachmentDialog(attachment: Attachment) {
        val dialog = ConfirmDialogFragment.newInstance(getString(R.string.cancel), getString(R.string.delete), getString(R.string.delete_the_attachment), null)
        dialog.setOnConfirmListener(object : ConfirmDialogFragment.OnConfirmListener {
            override fun onPositiveClick() {
                dialog.dismiss()
                viewModel.deleteAttachment(folderId, attachment)
            }
        })
        dialog.show(childFragmentManager, ConfirmDialogFragment.TAG)
    }

    /**
     * Folder deletion also sends the mode and the current folder id, and its result arrives
     * through deleteFolderStatus.
     */
    private fun showDeleteFolderDialog(model: FolderModel) {
        val dialog = ConfirmDialogFragment.newInstance(getString(R.string.cancel), getString(R.string.delete), getString(R.string.delete_folder), null)
        dialog.setOnConfirmListener(object : ConfirmDialogFragment.OnConfirmListener {
            override fun onPositiveClick() {
                dialog.dismiss()
                viewModel.deleteFolder(freeResource, model, folderId)
            }
        })
        dialog.show(requireActivity().supportFragmentManager, ConfirmDialogFragment.TAG)
    }

    /**
     * Only editors get the menu. Option 1 edits the current link and option 2 asks before deleting
     * it, and both results come back through linkStatus.
     */
    private fun showMoreOptions() {
        if (listener != null && listener!!.canEditBatch()) {
            val popupMenu = android.widget.PopupMenu(requireContext(), viewBinding.ivMoreOptions)
            popupMenu.menuInflater.inflate(R.menu.menu_two_options, popupMenu.menu)
            popupMenu.menu.findItem(R.id.option_1).setTitle(R.string.edit)
            popupMenu.menu.findItem(R.id.option_2).setTitle(R.string.delete)
            popupMenu.setOnMenuItemClickListener { item ->
                if (item.itemId == R.id.option_1) {
                    showExternalLinkDialog(studyMaterial?.batchStudyMaterialUrl ?: "", true)
                } else if (item.itemId == R.id.option_2) {
                    // The confirmation's negative button does nothing; only the positive button
                    // deletes the link.
                    ActionDialog(requireContext(), 3, R.drawable.ic_delete_dialog, getString(R.string.remove_confirmation), getString(R.string.are_you_sure_wanna_remove_external_link), getString(R.string.yes_remove), object : ActionDialog.DialogClickListener {
                        override fun onNegativeClick(which: Int) {}

                        override fun onPositiveClick(which: Int) {
                            viewModel.deleteExternalLink()
                        }
                    }, true, getString(R.string.cancel_caps), true).show()
                }
                true
            }
            popupMenu.show()
        }
    }

    /**
     * Retry checks storage permission again and asks with code 2347 if it is still missing.
     */
    override fun onStoragePermissionRetry() = checkStoragePermission()

    fun showRefreshLoader() {
        viewBinding.swipeRefreshLayout.isRefreshing = true
    }

    /**
     * Each observer maps LOADING, SUCCESS and ERROR to loaders, view updates and error messages.
     * Successes for links, deletions and folder updates end in a reset reload.
     */
    private fun observeViewModel() {
        viewModel.folderStatus.observe(this, Observer { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {
                    showRefreshLoader()
                }

                ResourceStatus.SUCCESS -> {
                    hideRefreshLoader()

                    // The second value marks a paged result; the adapter's loader row is then
                    // removed before the new contents are drawn.
                    val isPaginated = resource.data?.second == true
                    if (isPaginated) adapter?.removeLoader()

                    renderFolderContents(resource.data?.first)
                }

                ResourceStatus.ERROR -> {
                    hideRefreshLoader()
                    handleApiError(resource.error)
                }

                else -> {}
            }
        })

        viewModel.linkStatus.observe(this, Observer { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {
                    showLoading()
                }

                ResourceStatus.SUCCESS -> {
                    hideLoading()

                    val data = resource.data
                    // A non-empty link in the result means add or edit, with the boolean telling
                    // which; an empty link means the link was deleted.
                    if (isNotEmpty(data?.first)) {
                        if (data?.second == true) showMessage(R.string.external_link_edited_successfully)
                        else showMessage(R.string.external_link_added_successfully)
                    } else {
                        showMessage(R.string.external_link_deleted)
                    }

                    loadFolders(true)
                }

                ResourceStatus.ERROR -> {
                    hideLoading()
                    handleApiError(resource.error)
                }

                else -> {}
            }
        })

        // Logs are flushed for every status, including LOADING, and no loader is shown for folder
        // deletion.
        viewModel.deleteFolderStatus.observe(this, Observer { resource ->
            when (resource.status) {
                ResourceStatus.SUCCESS -> {
                    flushLogs()

                    loadFolders(true)
                }

                ResourceStatus.ERROR -> {
                    flushLogs()

                    handleApiError(resource.error)
                }

                else -> flushLogs()
            }
        })

        viewModel.deleteAttachmentStatus.observe(this, Observer { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {
                    showLoading()
                }

                ResourceStatus.SUCCESS -> {
                    hideLoading()

                    loadFolders(true)
                }

                ResourceStatus.ERROR -> {
                    hideLoading()

                    handleApiError(resource.error)
                }

                else -> {}
            }
        })

        viewModel.updateFolderStatus.observe(this, Observer { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {
                    showLoading()
                }

                ResourceStatus.SUCCESS -> {
                    hideLoading()

                    reloadFoldersAfterChange()
                }

                ResourceStatus.ERROR -> {
                    hideLoading()

                    handleApiError(resource.error)
                }

                else -> {}
            }
        })

        viewModel.tagsStatus.observe(this, Observer { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {
                    showLoading()
                }

                ResourceStatus.SUCCESS -> {
                    hideLoading()

                    // A missing list counts as empty, and after the merge that leaves selectedTags
                    // empty before the tag screen opens.
                    applyLoadedTags(resource.data?.list ?: arrayListOf())
                }

                ResourceStatus.ERROR -> {
                    hideLoading()

                    handleApiError(resource.error)
                }

                else -> {}
            }
        })

        viewModel.renameStatus.observe(this, Observer { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {
                    showLoading()
                }

                ResourceStatus.SUCCESS -> {
                    hideLoading()

                    // Only the renamed row is updated in place, at the position recorded with the
                    // rename; no reload follows.
                    resource.data?.let {
                        adapter?.updateFolderName(it.updatedName, it.renamedItemPosition)
                        showMessage(it.responseMessage)
                    }
                }

                ResourceStatus.ERROR -> {
                    hideLoading()

                    handleApiError(resource.error)
                }

                else -> {}
            }
        })
    }

    /**
     * Sends a guest to the login and registration screen through the deep-link handler, using the
     * guest role.
     */
    fun openLoginScreen() {
        val deeplinkModel = DeeplinkModel()

        deeplinkModel.screen = "UTIL_LOGIN_REGISTRATION"

        deeplinkModel.paramOne = "level_0"

        DeeplinkHandler.navigate(requireContext(), deeplinkModel, Constants.UserRole.GUEST.value)
    }

    override fun isFilterVisible(): Boolean = viewModel.filterVisible

    /**
     * The external-link option appears only for batch material at the top level when no link URL
     * exists yet. Once the canEditBatch check passes, the folder, image and document options are
     * always added.
     */
    private fun showAddMaterialSheet() {
        if (listener != null && listener!!.canEditBatch()) {
            val bottomSheetItems = ArrayList<MyBottomSheetDTO>()

            if (!freeResource && folderId == 0 && (studyMaterial == null || TextUtils.isEmpty(studyMaterial!!.batchStudyMaterialUrl))) {
                bottomSheetItems.add(MyBottomSheetDTO(getString(R.string.label_study_material_add_external_link), R.drawable.ic_link, 4))
            }

            bottomSheetItems.add(MyBottomSheetDTO(getString(R.string.label_study_material_add_new_folder), R.drawable.ic_folder_plus, 1))

            bottomSheetItems.add(MyBottomSheetDTO(getString(R.string.label_upload_image), R.drawable.ic_upload_image, 2))

            bottomSheetItems.add(MyBottomSheetDTO(getString(R.string.label_study_material_upload_document), R.drawable.ic_upload_documents, 3))

            bottomSheet?.showItems(bottomSheetItems, "ADD_STUDY_MATERIAL_SHEET")
        }
    }

    fun setCoownerSettings(coownerSettings: BatchCoownerSettings?) {
        this.coownerSettings = coownerSettings
    }

    /**
     * Replaces the list reference only; no reload is started.
     */
    fun setSelectedTags(tagsList: ArrayList<NameId>) {
        selectedTags = tagsList
    }

    /**
     * Free-resource mode sends an empty string instead of the batch code.
     */
    fun applyFilter() {
        viewModel.applyFilter(if (freeResource) "" else getBatchCode())
    }

    /**
     * The adapter's permission flag is updated before asking, and a request with code 2347 returns
     * to onPermissionResult.
     */
    private fun checkStoragePermission() {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            adapter?.setPermissionGranted(true)
        } else {
            adapter?.setPermissionGranted(false)
            requestPermissions(2347, *viewModel.buildPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        }
    }

    /**
     * Gives the folders and attachments to the adapter, stores the external link, then chooses
     * between the empty layout and the list layout. At a batch's top level, a link with a
     * non-empty URL then overrides part of either layout at the end.
     */
    private fun renderFolderContents(folder: MultilevelFolder?) {
        adapter?.setPermissionGranted(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        adapter?.setEditable(if (freeResource) viewModel.isFreeEditAllowed() else viewModel.isBatchEditAllowed(batch, coownerSettings))
        adapter?.setFolders(folder?.folders, searchQuery)
        adapter?.setAttachments(folder?.attachments, searchQuery)

        this.studyMaterial = folder?.studyMaterialUrl

        // The empty layout needs no adapter items and no non-empty link URL. For example, no
        // folders or attachments and a null link give the empty layout, while one attachment and
        // no link give the list.
        if ((adapter?.itemCount ?: 0) < 1 && (studyMaterial == null || TextUtils.isEmpty(studyMaterial!!.batchStudyMaterialUrl))) {
            searchBinding.root.visibility = View.GONE

            viewBinding.llNoContent.visibility = View.VISIBLE

            sectionBinding.root.visibility = View.GONE

            // Batch editing here also requires a tutor, which the check in onFragmentViewCreated
            // does not.
            val isEditingAllow: Boolean = if (freeResource) viewModel.isFreeEditAllowed() else (viewModel.isTutor && viewModel.isBatchEditAllowed(batch, coownerSettings))

            if (isEditingAllow) {
                viewBinding.llAddStudyMaterial.visibility = View.VISIBLE

                headerBinding.root.visibility = View.VISIBLE
            } else {
                if (viewModel.isChildAccount) {
                    viewBinding.tvNoContent.text = getString(R.string.this_will_only_accessible_by_your_childs_account)

                    viewBinding.llAddStudyMaterial.visibility = View.GONE

                    headerBinding.root.visibility = View.GONE
                } else {
                    viewBinding.tvNoContent.text = getString(R.string.not_study_material)

                    viewBinding.llAddStudyMaterial.visibility = View.GONE

                    headerBinding.root.visibility = View.GONE
                }
            }

            // With tags selected, the search bar stays visible and the title shows folders plus
            // attachments.
            if (hasSelectedTags) {
                searchBinding.root.visibility = View.VISIBLE

                if (folder != null) {
                    sectionBinding.tvTitle.text = getString(R.string.total_x, folder.foldersCount + folder.attachmentsCount)

                    sectionBinding.tvTitle.text = String.format(Locale.getDefault(), getString(R.string.total_folder_count), folder.foldersCount + folder.attachmentsCount)
                }
            }

            // An active search replaces the empty message with a no-results message and keeps the
            // search bar visible.
            if (isNotEmpty(searchQuery)) {
                viewBinding.tvNoContent.text = getString(R.string.no_results_found)

                searchBinding.root.visibility = View.VISIBLE
            }
        } else {
            searchBinding.root.visibility = View.VISIBLE

            if (folder != null) {
                // The link counts as one item in the total; for example, 3 folders, 2 attachments
                // and a link show 6.
                var externalLink = 0
                if (!freeResource && folderId == 0) {
                    val studyMaterial = this.studyMaterial
                    if (studyMaterial != null && !TextUtils.isEmpty(studyMaterial.batchStudyMaterialUrl)) externalLink = 1
                }

                sectionBinding.tvTitle.text = getString(R.string.total_x, externalLink + folder.foldersCount + folder.attachmentsCount)
            }

            viewBinding.llNoContent.visibility = View.GONE

            sectionBinding.root.visibility = View.VISIBLE

            val isEditingAllow = if (freeResource) viewModel.isFreeEditAllowed() else (viewModel.isTutor && viewModel.isBatchEditAllowed(batch, coownerSettings))

            if (isEditingAllow) headerBinding.root.visibility = View.VISIBLE
            else headerBinding.root.visibility = View.GONE
        }

        // The link row appears only at the top level of batch material with a non-empty URL, and
        // it hides the empty message even when there are no other items.
        if (!freeResource && folderId == 0 && studyMaterial != null && !TextUtils.isEmpty(studyMaterial!!.batchStudyMaterialUrl)) {
            viewBinding.llExternalLink.visibility = View.VISIBLE

            viewBinding.tvExternalLinkUrl.text = studyMaterial?.batchStudyMaterialUrl

            viewBinding.tvExternalLinkName.text = studyMaterial?.name

            viewBinding.tvExternalLinkCreatedBy.text = getString(R.string.by_created_name, studyMaterial?.createdByName)

            viewBinding.llNoContent.visibility = View.GONE

            searchBinding.root.visibility = View.VISIBLE
        } else {
            viewBinding.llExternalLink.visibility = View.GONE
        }
    }

    /**
     * Acts only while the view is collapsed, hiding the title row the same way the search-click
     * listener does.
     */
    fun expandSearchView() {
        if (searchBinding.searchView.isIconified) {
            searchBinding.layoutSearchTitle.visibility = View.GONE

            searchBinding.searchView.isIconified = false
        }
    }

    /**
     * get files path to be uploaded for attachments where url is not defined
     */
    private fun getFilesUrlsToUpload(attachments: ArrayList<Attachment>): ArrayList<String> {
        val filesToUpload: ArrayList<String> = ArrayList()

        for (attachment in attachments) {
            // A url that is blank after trimming spaces and control characters marks a file not
            // yet uploaded, so its local path is sent to the uploader.
            if (TextUtils.isEmpty(attachment.url.trim { it <= ' ' })) {
                filesToUpload.add(attachment.localPath)
            }
        }

        return filesToUpload
    }

    /**
     * Nothing opens when every entry already has a url.
     */
    private fun uploadAttachments() {
        val filesToUpload = getFilesUrlsToUpload(selectedAttachments)

        if (filesToUpload.size > 0) {
            val uploadDialog = UploadDialog(requireContext(), filesToUpload, viewModel.dataManager, object : UploadDialog.Listener {
                override fun onUploadComplete(attachmentsArray: ArrayList<Attachment>) {
                    // The returned results replace their entries in selectedAttachments. A "try
                    // again" then sends only the entries that still have no url.
                    selectedAttachments.removeAll { old -> attachmentsArray.any { it.localPath == old.localPath } }

                    selectedAttachments.addAll(attachmentsArray)

                    // Failures are counted only among the files sent in this round. If all of them
                    // failed, the dialog says so; otherwise it shows the count, so 2 failures out
                    // of 5 show 2.
                    val failCount = countFailedUploads(attachmentsArray)

                    if (failCount > 0) {
                        if (failCount == filesToUpload.size) showUploadFailedDialog(failCount, true)
                        else showUploadFailedDialog(failCount, false)
                    } else {
                        // Only when every file succeeded does the full list, including entries
                        // uploaded in earlier tries, go to the view model.
                        viewModel.updateAttachments(selectedAttachments)
                    }
                }

                // Cancel drops the whole selection, including files uploaded in earlier tries.
                override fun onUploadCancelled() {
                    selectedAttachments.clear()

                    showMessage(getString(R.string.attachment_upload_cancelled))
                }
            })
            uploadDialog.show()
        }
    }

    private fun showSortMenu() {
        sortMenu?.show()
    }

    /**
     * Free resources get a fixed label instead of a batch code.
     */
    override fun getBatchCode(): String = batch?.batchCode ?: "Free Study Material "

    /**
     * For a partial failure the count is put in front of the resource text. Try again re-runs
     * uploadAttachments, and dismiss clears the selection.
     */
    private fun showUploadFailedDialog(failCount: Int, allFailed: Boolean) {
        val message =
            if (allFailed) getString(R.string.selected_files_failed_to_upload)
            else failCount.toString() + getString(R.string.x_files_failed_to_upload)

        ActionDialog(requireContext(), 3, R.drawable.ic_error, getString(R.string.failed_to_upload), message, getString(R.string.try_again_caps), object : ActionDialog.DialogClickListener {
            override fun onNegativeClick(which: Int) {
                selectedAttachments.clear()
            }

            override fun onPositiveClick(which: Int) = uploadAttachments()
        }, true, getString(R.string.dismiss), true).show()
    }

    fun reloadFoldersAfterChange() = loadFolders(true)

    /**
     * Counts entries whose isUploaded value equals 2; uploadAttachments treats this count as the
     * number of failures.
     */
    private fun countFailedUploads(attachments: ArrayList<Attachment>): Int {
        return attachments.count { it.isUploaded == 2 }
    }

    private fun flushLogs() = ErrorLogger.flush()

    /**
     * Tags are merged before the screen opens so that earlier selections show as checked.
     */
    private fun applyLoadedTags(list: ArrayList<NameId>) {
        mergeTags(list)

        openTagSelector()
    }

    /**
     * Deleting and editing folders need canEditBatch from the host; otherwise the tap is ignored.
     */
    override fun onFolderDelete(folderModel: FolderModel) {
        if (listener != null && listener!!.canEditBatch()) showDeleteFolderDialog(folderModel)
    }

    override fun onEditAttachment(attachment: Attachment, position: Int) = showRenameAttachmentDialog(attachment, position)

    override fun onFolderEdit(folderModel: FolderModel) {
        if (listener != null && listener!!.canEditBatch()) openNewFolderScreen(4, folderModel)
    }

    /**
     * Only the base name is offered for editing, and the extension from the last dot is appended
     * on submit. For example, "notes.v2.pdf" shows "notes.v2", and renaming it to "week1" sends
     * "week1.pdf"; a name without a dot keeps no extension.
     */
    private fun showRenameAttachmentDialog(item: Attachment, position: Int) {
        val fileName: String
        val extension: String
        if (item.fileName.contains(".")) {
            extension = item.fileName.substring(item.fileName.lastIndexOf("."))
            fileName = item.fileName.substring(0, item.fileName.lastIndexOf("."))
        } else {
            fileName = item.fileName
            extension = ""
        }

        val dialog = InputDialogFragment.newInstance(getString(R.string.enter_file_name), getString(R.string.cancel), getString(R.string.rename), getString(R.string.please_enter_name_here), false, fileName)
        dialog.setOnSubmitListener(object : InputDialogFragment.OnSubmitListener {
            override fun onSubmitClick(text: String) {
                dialog.dismiss()

                viewModel.renameAttachment(item, text + extension, position)
            }
        })
        dialog.show(childFragmentManager, InputDialogFragment.TAG)
    }

    /**
     * Does nothing before the view model exists or for a child account. Callers pass true to
     * reload, and the scroll listener passes false for the next page.
     */
    private fun loadFolders(reset: Boolean) {
        if (this::viewModel.isInitialized && !viewModel.isChildAccount) viewModel.loadFolders(reset, getSelectedTagsString(), searchQuery, sortBy)
    }

    /**
     * Null when no host listener is attached; otherwise TagsUtil builds the string from the full
     * tag list.
     */
    fun getSelectedTagsString(): String? {
        return if (listener != null) TagsUtil.getSelectedTagIds(selectedTags) else null
    }

    /**
     * Sends the full tag list with the add option turned off; the result returns with code 1234.
     */
    private fun openTagSelector() = startActivityForResult(Intent(requireContext(), SelectTagsActivity::class.java).putParcelableArrayListExtra("param_selectable_list", selectedTags).putExtra("PARAM_SHOW_ADD_OPTION", false), 1234)

    /**
     * Codes 456 and 123 reload after a successful return. The picker codes turn the picked URIs
     * into attachments and start the upload, and 1234 applies the returned tags.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            456 -> if (resultCode == Activity.RESULT_OK) loadFolders(true)

            123 -> if (resultCode == Activity.RESULT_OK) {
                // The new-folder event is logged only when the editor reports a batch folder.
                if (data != null && data.getBooleanExtra("IS_BATCH_NEW_FOLDER", false)) {
                    trackEvent("batch_study_material_added", "Add New Folder")
                }
                loadFolders(true)
            }

            FilePickerConst.REQUEST_CODE_PHOTO -> if (resultCode == Activity.RESULT_OK && data != null && data.getParcelableArrayListExtra<Parcelable>(FilePickerConst.KEY_SELECTED_MEDIA) != null && (data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA)?.size ?: 0) > 0) {
                if (viewModel.isTutor) {
                    trackEvent("batch_study_material_added", "Photo")
                }

                val attachments = data.getParcelableArrayListExtra<Parcelable>(FilePickerConst.KEY_SELECTED_MEDIA)

                // A new pick replaces any earlier selection, including files left over from a
                // failed upload.
                selectedAttachments.clear()

                if (attachments != null) {
                    attachments.forEach { attachment ->
                        selectedAttachments.add(AttachmentFactory.create((attachment as Uri).toString(), requireContext()))
                    }

                    uploadAttachments()
                }
            }

            FilePickerConst.REQUEST_CODE_DOC -> if (resultCode == Activity.RESULT_OK && data != null && data.getParcelableArrayListExtra<Parcelable>(FilePickerConst.KEY_SELECTED_DOCS) != null && (data.getParcelableArrayListExtra<Parcelable>(FilePickerConst.KEY_SELECTED_DOCS)?.size ?: 0) > 0) {
                if (viewModel.isTutor) {
                    trackEvent("batch_study_material_added", "Document")
                }

                val attachments = data.getParcelableArrayListExtra<Parcelable>(FilePickerConst.KEY_SELECTED_DOCS)

                selectedAttachments.clear()

                if (attachments != null) {
                    attachments.forEach { attachment ->
                        selectedAttachments.add(AttachmentFactory.create((attachment as Uri).toString(), requireContext()))
                    }

                    uploadAttachments()
                }
            }

            1234 -> if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK but no data, the tag list becomes empty, which clears every
                // selection.
                selectedTags = data?.getParcelableArrayListExtra<NameId>("PARAM_ITEMS") ?: arrayListOf()

                setSelectedTags(selectedTags)

                // The reload runs before hasSelectedTags is recomputed, but loadFolders reads
                // selectedTags, which is already updated.
                reloadFoldersAfterChange()

                hasSelectedTags = false

                // One selected tag is enough to mark the filter as applied.
                for (tagsTypeModel in selectedTags) {
                    if (tagsTypeModel.isSelected) {
                        hasSelectedTags = true
                        break
                    }
                }

                listener?.setFilterApplied(hasSelectedTags)

                if (hasSelectedTags) sectionBinding.ivFilter.setBackgroundResource(R.drawable.ic_filter_green_dot_color_stroke)
                else sectionBinding.ivFilter.setBackgroundResource(R.drawable.ic_filter_outline)
            }
        }
    }

    /**
     * Reads the arguments here, before any view exists. A host that is not a FragmentListener
     * makes attaching fail with a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is FragmentListener) listener = context
        else throw RuntimeException("$context must implement OnFragmentInteractionListener")

        batch = requireArguments().getParcelable<BatchBaseModel>("param_batch_details")

        coownerSettings = requireArguments().getParcelable<BatchCoownerSettings>("param_coowner_settings")

        freeResource = requireArguments().getBoolean("PARAM_IS_FREE_RESOURCE", true)

        folderId = requireArguments().getInt("PARAM_FOLDER_ID", 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = FragmentStudyMaterialBinding.inflate(layoutInflater)

        // The section, search and header bindings are taken from the root binding rather than
        // inflated separately.
        sectionBinding = viewBinding.layoutSection
        searchBinding = viewBinding.llCommonSearchView
        headerBinding = viewBinding.layoutHeader

        val view = viewBinding.root
        setupViewModel(view)

        return view
    }

    /**
     * Unregisters the receiver and disposes the bus and search subscriptions. Clearing the
     * listener makes later canEditBatch checks fail.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshReceiver)

        listener = null

        if (batchSubscription != null && !batchSubscription!!.isDisposed) batchSubscription!!.dispose()

        if (disposables != null && !disposables!!.isDisposed) disposables!!.dispose()

        super.onDestroy()
    }

    /**
     * Keeps the batch code in sync with batch code updates posted on the app event bus
     */
    private fun subscribeBatchEvents() {
        // Only batch mode applies the event, writing the new code into the held batch so that
        // getBatchCode returns it afterwards.
        batchSubscription = (requireActivity().applicationContext as ClassplusApplication).getRxBus().toObservable().subscribe { event ->
            if (event is BatchCodeEvent && !freeResource) {
                batch?.batchCode = event.code
            }
        }
    }

    /**
     * Builds the analytics map: the tutor id for tutors, the batch id and name when a batch
     * exists, the attachment type only for the added event, and a screen name for the mode. Any
     * exception is logged, not thrown.
     */
    private fun trackEvent(event: String, attachmentType: String = "") {
        try {
            val map = HashMap<String, Any>()
            if (viewModel.isTutor) {
                map["tutor_id"] = viewModel.loggedInUser.id
            }
            batch?.let { map["batch_id"] = it.batchId }
            batch?.name?.let { map["batch_name"] = it }
            if (event == "batch_study_material_added") {
                map["attachment_type"] = attachmentType
            }
            map["screen_name"] = if (freeResource) "free_study_material_screen" else "batch_study_material_screen"
            AnalyticsTracker.logEvent(event, map, requireContext())
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    private fun mergeTags(list: ArrayList<NameId>) {
        // Reloaded tags are keyed by id, so a duplicate id keeps only its last entry, and the
        // merged list comes out in ascending id order.
        val tagsById = SparseArray<NameId>()
        for (tag in list) {
            tagsById.put(tag.id, tag)
        }
        // Carry the previous selection over to the freshly loaded tags
        for (tag in selectedTags) {
            if (tag.isSelected) {
                // Selections whose ids are missing from the reloaded list are dropped.
                tagsById.get(tag.id, null)?.setIsSelected(true)
            }
        }
        val mergedTags = ArrayList<NameId>()
        for (i in 0 until tagsById.size()) {
            mergedTags.add(tagsById.valueAt(i))
        }
        selectedTags = mergedTags
    }

    /**
     * Folder taps, back presses and permission retry send the guest to login, while edit, delete
     * and attachment taps do nothing.
     */
    private fun createAdapterListener(): StudyMaterialAdapter.AdapterListener {
        return object : StudyMaterialAdapter.AdapterListener {
            override fun onBackPressedFragment(): Boolean {
                openLoginScreen()
                return true
            }

            override fun onFolderClick(folderModel: FolderModel) {
                openLoginScreen()
            }

            override fun onStoragePermissionRetry() {
                openLoginScreen()
            }

            override fun isFilterVisible(): Boolean = viewModel.filterVisible

            override fun getBatchCode(): String = this@StudyMaterialFragment.getBatchCode()

            override fun onAttachmentClick(attachment: Attachment) {}

            override fun onFolderDelete(folderModel: FolderModel) {}

            override fun onFolderEdit(folderModel: FolderModel) {}

            override fun onEmptyStateShownFragment() {}

            override fun onEditAttachment(attachment: Attachment, position: Int) {}
        }
    }

    /**
     * A denial shows one message whatever the code. A grant resumes the action that asked: 1 opens
     * a new folder, 2345 documents, 2346 images, and 2347 redraws every row with the new
     * permission flag.
     */
    override fun onPermissionResult(requestCode: Int, isGranted: Boolean) {
        if (!isGranted) {
            showMessage(getString(R.string.camera_and_storage_permission_required_for_viewing_resources))
        } else {
            when (requestCode) {
                1 -> openNewFolderScreen(1, null)

                2345 -> openFilePicker()

                2346 -> openImagePicker()

                2347 -> if (adapter != null && viewModel.hasStoragePermission()) {
                    adapter?.setPermissionGranted(true)
                    adapter?.let { it.notifyItemRangeChanged(0, it.itemCount) }
                }
            }
        }
    }

    /**
     * Allows at most 20 documents per pick, sorted by name, with nothing preselected; the result
     * is handled under REQUEST_CODE_DOC.
     */
    private fun openFilePicker() {
        FilePickerBuilder.instance
            .setMaxCount(20)
            .setSelectedFiles(ArrayList<Uri>())
            .enableDocSupport(true)
            .sortDocumentsBy(SortingTypes.NAME)
            .setActivityTheme(R.style.FilePickerTheme)
            .pickFile(this)
    }

    /**
     * Uses the same limits as the document picker but opens the photo picker; the result is
     * handled under REQUEST_CODE_PHOTO.
     */
    private fun openImagePicker() {
        FilePickerBuilder.instance
            .setMaxCount(20)
            .setSelectedFiles(ArrayList<Uri>())
            .enableDocSupport(true)
            .sortDocumentsBy(SortingTypes.NAME)
            .setActivityTheme(R.style.FilePickerTheme)
            .pickPhoto(this)
    }

    /**
     * Type 4 edits an existing folder, passing its id, name and tags; type 1 creates a folder
     * under the current one. Both send -1 as the resource id when there is no batch and return
     * with code 123.
     */
    private fun openNewFolderScreen(addType: Int, folder: FolderModel?) {
        when (addType) {
            4 -> startActivityForResult(Intent(requireActivity(), NewFolderActivity::class.java).putExtra("PARAM_TYPE", 4).putExtra("PARAM_BATCH_RESOURCE_ID", if (batch != null) batch?.batchId else -1).putExtra("PARAM_PARENT_FOLDER", -1).putExtra("PARAM_ID", folder?.id).putExtra("PARAM_NAME", folder?.name).putExtra("PARAM_FILTER_VISIBLE", viewModel.filterVisible).putParcelableArrayListExtra("PARAM_TAGS", folder?.tags), 123)

            1 -> startActivityForResult(Intent(requireActivity(), NewFolderActivity::class.java).putExtra("PARAM_TYPE", 1).putExtra("PARAM_FILTER_VISIBLE", viewModel.filterVisible).putExtra("PARAM_BATCH_RESOURCE_ID", if (batch != null) batch?.batchId else -1).putExtra("PARAM_PARENT_FOLDER", folderId), 123)
        }
    }

    override fun onBackPressedFragment(): Boolean {
        return false
    }

    override fun onEmptyStateShownFragment() {
    }
}

/*
 * Runs the form that creates a homework assignment or edits an existing one: a topic, notes, start
 * and submission date-times, student selection, notification flags, and photo, document and audio
 * attachments. Arguments from newInstance are read in setUp, which fills defaults and, in edit
 * mode, copies the stored AssignmentDetail into the views and the three attachment lists. Pickers,
 * the image editor and the student screen report back through onActivityResult, and permission
 * prompts through onPermissionResult, which re-enters the action that asked for them. On save, the
 * form is validated, an AssignmentDetail is built and handed to the host activity through
 * OnSaveListener.
 */
package app.homework.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import attachments.AttachmentAdapter
import base.BaseFragment
import co.classplus.app.data.model.homework.AssignmentDetail
import co.classplus.app.data.model.notices.history.Attachment
import co.classplus.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity
import co.rios.vmkev.R
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.xprep.library.doodling.DoodleActivity
import com.xprep.library.doodling.models.SelectedFile
import databinding.AttachBottomSheetBinding
import databinding.BottomSheetDialogBinding
import databinding.HomeworkCreateBinding
import dialogs.DatePickerDialogFragment
import dialogs.TimePickerDialogFragment
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import droidninja.filepicker.models.sort.SortingTypes
import app.extensions.isNotEmpty
import app.extensions.isYes
import app.extensions.toVisibleOrGone
import app.constants.AttachmentFactory
import app.constants.AudioFileProvider
import app.constants.Constants
import app.constants.DateUtils2
import app.constants.PermissionUseCase
import app.util.ViewUtils
import java.io.File
import java.util.Calendar

/**
 * setUp reads viewModel, so initViewModel, called from onCreateView, must have run before setUp.
 * The host activity must implement OnSaveListener, or onAttach throws.
 */
class HomeworkCreateUpdateFragment : BaseFragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView; the non-null getter
     * below throws a NullPointerException if the views are touched outside that window.
     */
    private var _binding: HomeworkCreateBinding? = null
    private val binding: HomeworkCreateBinding
        get() = _binding!!
    private lateinit var viewModel: HomeworkCreateViewModel
    /**
     * These calendars hold the chosen submission and start moments; the pickers replace them with
     * a new Calendar object rather than changing them in place.
     */
    private var submissionCalendar: Calendar? = null
    private var startCalendar: Calendar? = null
    /**
     * Gives the pickers their initial date and their earliest allowed date. In edit mode, a past
     * submission date is copied here so that the date can still be picked.
     */
    private var nowCalendar: Calendar? = null
    private var isEditMode: Boolean = false
    private var homeworkDetail: AssignmentDetail? = null
    private var batchCode: String? = null
    private var batchId = 0
    private var listener: OnSaveListener? = null
    /**
     * These lists stay null until setupRecyclerViews creates them. Each adapter holds the same
     * list instance, so code adds to or removes from the list and then notifies the adapter.
     */
    private var photoAttachments: ArrayList<Attachment>? = null
    private var documentAttachments: ArrayList<Attachment>? = null
    private var audioAttachments: ArrayList<Attachment>? = null

    private var photoAdapter: AttachmentAdapter? = null
    private var documentAdapter: AttachmentAdapter? = null
    private var audioAdapter: AttachmentAdapter? = null
    private var attachSheet: BottomSheetDialog? = null
    /**
     * Set only when an edited homework arrived with an attachment list; it chooses which maximum
     * count the photo and document pickers get.
     */
    private var attachmentsLoaded: Boolean = false
    private var totalStudents: Int = 0
    /**
     * Two ways to describe the chosen students: when all are selected, unselectedStudentIds lists
     * the exclusions; otherwise selectedStudentIds lists the chosen ones.
     */
    private var allStudentsSelected: Boolean = true
    private var selectedStudentIds: ArrayList<Int>? = arrayListOf()
    private var unselectedStudentIds: ArrayList<Int>? = arrayListOf()
    /**
     * Running total of attachments, set once after an edit load, then raised by recordings and
     * lowered by removals. It is read only as the picker limit when attachmentsLoaded is true.
     */
    private var attachmentCount = 0

    // Audio Recording
    private var recordingStartMillis: Long = 0
    /**
     * mediaRecorder exists only while a recording runs; isRecording tells the touch handler
     * whether a release should stop and keep the take.
     */
    private var mediaRecorder: MediaRecorder? = null
    private var isRecording = false

    private var recordingAnimation: LottieAnimationView? = null

    /**
     * Built when recording starts with the output file path; it is added to the audio list only if
     * stopping succeeds and the take is longer than one second.
     */
    private var pendingAudioAttachment: Attachment? = null

    /**
     * Callback that receives the assembled AssignmentDetail when the user saves; onAttach takes it
     * from the host activity.
     */
    interface OnSaveListener {
        fun onSave(it: AssignmentDetail)
    }

    companion object {
        val TAG: String = HomeworkCreateUpdateFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(
            detail: AssignmentDetail?,
            batchCode: String?,
            isEdit: Boolean,
            totalStudentCount: Int,
            batchId: Int
        ): HomeworkCreateUpdateFragment {
            // The bundle keys written here are the same ones setUp reads back. Total students and
            // batch id fall back to 0 if missing.
            val homeworkAddFragment = HomeworkCreateUpdateFragment()
            val bundle = Bundle()
            bundle.putParcelable("PARAM_HOMEWORK", detail)
            bundle.putString("PARAM_BATCH_CODE", batchCode)
            bundle.putBoolean("PARAM_EDIT", isEdit)
            bundle.putInt("PARAM_BATCH_ID", batchId)
            bundle.putInt("PARAM_TOTAL_STUDENTS", totalStudentCount)
            homeworkAddFragment.arguments = bundle
            return homeworkAddFragment
        }
    }

    /**
     * Order matters here: the recycler views and their lists must exist before populateFromDetail
     * adds attachments. The student label is first drawn from the defaults and is then redrawn
     * from the loaded detail in edit mode.
     */
    override fun setUp(view: View) {
        val bundle = arguments
        if (null != bundle) {
            isEditMode = bundle.getBoolean("PARAM_EDIT")
            totalStudents = bundle.getInt("PARAM_TOTAL_STUDENTS")
            if (isEditMode) {
                // The passed detail is ignored unless edit mode is on, so a create screen always
                // starts blank.
                homeworkDetail = bundle.getParcelable("PARAM_HOMEWORK")
            }
            batchCode = bundle.getString("PARAM_BATCH_CODE")
            batchId = bundle.getInt("PARAM_BATCH_ID")
            viewModel.setBatchId(batchId.toString())
        }

        // Set default dates
        submissionCalendar = Calendar.getInstance()
        // Default deadline is now plus 24 hours and 10 minutes: opened at 09:00, it shows 09:10
        // the next day.
        submissionCalendar?.add(Calendar.MINUTE, 10)
        submissionCalendar?.add(Calendar.HOUR_OF_DAY, 24)

        startCalendar = Calendar.getInstance()
        // Default start is five minutes after now, so it is still in the future if the user saves
        // at once.
        startCalendar?.add(Calendar.MINUTE, 5)
        nowCalendar = Calendar.getInstance()

        // Calendar.time gives a Date, and its time is epoch milliseconds, which is what the
        // formatter takes.
        submissionCalendar?.time?.let { binding.tvSubmissionDateTime.text = DateUtils2.formatDateTime(it.time) }
        startCalendar?.time?.let { binding.tvStartDateTime.text = DateUtils2.formatDateTime(it.time) }

        // Setup UI components
        binding.etNotes.movementMethod = ScrollingMovementMethod()
        // Nested scrolling is switched off on the notes field and on the three lists so they do
        // not fight the outer scroll container.
        ViewUtils.setNestedScrollingEnabled(binding.etNotes, false)
        ViewUtils.setNestedScrollingEnabled(binding.rvPhotos, false)
        ViewUtils.setNestedScrollingEnabled(binding.rvDocuments, false)
        ViewUtils.setNestedScrollingEnabled(binding.rvAudios, false)

        // Initialize components
        setupRecyclerViews()
        updateStudentCount()
        setupAttachSheet()

        if (isEditMode) {
            populateFromDetail()
        }

        // Handle conditional visibility
        binding.startDateLayout.visibility = viewModel.isStartDateEnabled().toVisibleOrGone()
        binding.startDateDivider.visibility = viewModel.isStartDateEnabled().toVisibleOrGone()
        binding.sendSmsCheck.isChecked = viewModel.getDataManager().getSendSmsDefault().isYes()

        setupClickListeners()
    }

    /**
     * Each checkbox row toggles its box when the whole row is tapped. The layout and its text view
     * open the same picker, and the boolean tells the picker whether the start or the submission
     * date-time is being set.
     */
    private fun setupClickListeners() {
        binding.lateSubmissionLayout.setOnClickListener { binding.lateSubmissionCheck.isChecked = !binding.lateSubmissionCheck.isChecked }
        binding.notifyAfterDeadlineLayout.setOnClickListener { binding.notifyAfterDeadlineCheck.isChecked = !binding.notifyAfterDeadlineCheck.isChecked }
        binding.sendSmsLayout.setOnClickListener { binding.sendSmsCheck.isChecked = !binding.sendSmsCheck.isChecked }
        binding.submissionDateLayout.setOnClickListener { showDatePicker(false) }
        binding.tvSubmissionDateTime.setOnClickListener { showDatePicker(false) }
        binding.startDateLayout.setOnClickListener { showDatePicker(true) }
        binding.tvStartDateTime.setOnClickListener { showDatePicker(true) }
        binding.selectStudentsLayout.setOnClickListener { openStudentSelection() }
        binding.selectStudentsButton.setOnClickListener { openStudentSelection() }
        binding.attachButton.setOnClickListener { showAttachSheet() }
        binding.cancelButton.setOnClickListener { showCancelSheet() }
        binding.saveButton.setOnClickListener { onSaveClicked() }
    }

    /**
     * validateForm shows its own error when it fails. A deadline already past is refused only when
     * creating; edit mode saves it as is. A null submission calendar counts as 0 and so never
     * counts as past.
     */
    private fun onSaveClicked() {
        val currentCal = Calendar.getInstance()
        if (validateForm()) {
            if (currentCal.timeInMillis > (submissionCalendar?.timeInMillis ?: 0L) && !isEditMode) {
                showError(getString(R.string.submission_date_cant_be_current))
            } else {
                saveHomework()
            }
        }
    }

    /**
     * Passes the current selection so the student screen opens with it; the result comes back
     * under request code 130 in onActivityResult.
     */
    private fun openStudentSelection() {
        startActivityForResult(
            Intent(activity, SelectHomeworkStudentActivity::class.java)
                .putExtra("EXTRA_BATCH_CODE", batchCode)
                .putExtra("EXTRA_IS_ALL_SELECTED", allStudentsSelected)
                .putExtra("EXTRA_SELECTED_ITEMS", selectedStudentIds)
                .putExtra("EXTRA_UNSELECTED_ITEMS", unselectedStudentIds)
                .putExtra("EXTRA_TOTAL_STUDENTS_COUNT", totalStudents),
            130
        )
    }

    @SuppressLint("SetTextI18n")
    private fun updateStudentCount() {
        binding.tvStudentsCount.visibility = View.VISIBLE
        if (allStudentsSelected) {
            if (unselectedStudentIds != null && unselectedStudentIds!!.size > 0) {
                val studentsSelected = totalStudents - unselectedStudentIds!!.size
                binding.tvStudentsCount.text = "$studentsSelected " + getString(R.string.text_students)
            } else {
                binding.tvStudentsCount.setText(R.string.all_students)
            }
        } else if (selectedStudentIds != null && selectedStudentIds!!.size == totalStudents) {
            binding.tvStudentsCount.setText(R.string.all_students)
        } else {
            binding.tvStudentsCount.text = "${selectedStudentIds?.size} ${getString(R.string.text_students)}"
        }
    }

    /**
     * The sheet is built once and reused by showAttachSheet. The audio option is shown only when
     * the audio-recording setting equals YES. Every option closes the sheet before starting its
     * permission check.
     */
    private fun setupAttachSheet() {
        val bindingAttachBottomSheet = AttachBottomSheetBinding.inflate(layoutInflater)
        val sheetView = bindingAttachBottomSheet.root
        attachSheet = BottomSheetDialog(getBaseActivity())
        if (viewModel.getAudioRecordingSetting() == Constants.Answer.YES.value) {
            bindingAttachBottomSheet.audioOption.visibility = View.VISIBLE
            bindingAttachBottomSheet.audioOption.setOnClickListener {
                attachSheet?.dismiss()
                checkAudioPermissionAndRecord()
            }
        }
        bindingAttachBottomSheet.documentOption.setOnClickListener {
            attachSheet?.dismiss()
            checkDocumentPermissionAndPick()
        }
        bindingAttachBottomSheet.photoOption.setOnClickListener {
            attachSheet?.dismiss()
            checkPhotoPermissionAndPick()
        }
        bindingAttachBottomSheet.cancelOption.setOnClickListener { attachSheet?.dismiss() }
        bindingAttachBottomSheet.closeOption.setOnClickListener { attachSheet?.dismiss() }
        attachSheet?.setContentView(sheetView)
    }


    /** Storage is granted up to Android 12; from Android 13 the pickers need no storage permission. */
    private fun hasStoragePermission() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * If storage access is missing, the request is sent with code 1009; a grant comes back through
     * onPermissionResult as a StorageRequest, which calls pickDocuments.
     */
    private fun checkDocumentPermissionAndPick() {
        hideKeyboard()
        if (hasStoragePermission()) {
            pickDocuments()
        } else {
            requestPermissionUseCase(
                PermissionUseCase.StorageRequest(
                    1009, viewModel.getPermissionRequests(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                )
            )
        }
    }

    /**
     * Photos need camera access as well as storage, because the picker can take pictures; a grant
     * comes back as a CameraRequest and calls pickPhotos.
     */
    private fun checkPhotoPermissionAndPick() {
        hideKeyboard()
        if (hasStoragePermission() &&
            hasPermission(Manifest.permission.CAMERA)
        ) {
            pickPhotos()
        } else {
            requestPermissionUseCase(
                PermissionUseCase.CameraRequest(
                    1008, viewModel.getPermissionRequests(
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                )
            )
        }
    }

    private fun checkAudioPermissionAndRecord() {
        // The limit is checked only when all three lists exist. At 20 or more attachments, the
        // dialog never opens.
        if (photoAttachments != null && documentAttachments != null && audioAttachments != null && (photoAttachments!!.size + documentAttachments!!.size + audioAttachments!!.size) >= 20) {
            showError(getString(R.string.cant_add_more_than_20_file))
            return
        }

        // A microphone grant comes back through onPermissionResult and opens the recording dialog
        // directly.
        if (hasPermission(Manifest.permission.RECORD_AUDIO) && hasStoragePermission()) {
            showRecordingDialog()
        } else {
            requestPermissionUseCase(
                PermissionUseCase.MicrophoneRequest(
                    1010, viewModel.getPermissionRequests(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                )
            )
        }
    }

    /**
     * Returns silently if the lists are not yet created. Photos and documents already on the form
     * are passed as preselected, so the picker shows them as chosen.
     */
    private fun pickPhotos() {
        val photos = photoAttachments ?: return
        val documents = documentAttachments ?: return
        val audios = audioAttachments ?: return
        if ((photos.size + documents.size + audios.size) >= 20) {
            showError(getString(R.string.cant_add_more_than_20_file))
            return
        }

        if (attachmentsLoaded) {
            val selectedUris = ArrayList<Uri>()
            selectedUris.addAll(AttachmentFactory.toUris(photos))
            selectedUris.addAll(AttachmentFactory.toUris(documents))

            // For an edited homework, the limit is 20 minus the running attachment count: with 7
            // counted, up to 13 may be picked.
            FilePickerBuilder.instance
                .setMaxCount(20 - (attachmentCount))
                .setSelectedFiles(selectedUris)
                .setActivityTheme(R.style.FilePickerTheme)
                .sortDocumentsBy(SortingTypes.NAME)
                .pickPhoto(requireActivity())
        } else {
            val selectedUris = ArrayList<Uri>()
            selectedUris.addAll(AttachmentFactory.toUris(photos))
            selectedUris.addAll(AttachmentFactory.toUris(documents))

            // Otherwise only audio items are subtracted from 20, since photos and documents are
            // passed as preselected: with 2 audio takes, the limit is 18.
            FilePickerBuilder.instance
                .setMaxCount(20 - ((audioAdapter?.itemCount ?: 0)))
                .setSelectedFiles(selectedUris)
                .sortDocumentsBy(SortingTypes.NAME)
                .setActivityTheme(R.style.FilePickerTheme)
                .pickPhoto(requireActivity())
        }
    }

    /**
     * Same limit and preselection rules as pickPhotos; the picker's result arrives under
     * FilePickerConst.REQUEST_CODE_DOC.
     */
    private fun pickDocuments() {
        val photos = photoAttachments ?: return
        val documents = documentAttachments ?: return
        val audios = audioAttachments ?: return
        if ((photos.size + documents.size + audios.size) >= 20) {
            showError(getString(R.string.cant_add_more_than_20_file))
            return
        }

        if (attachmentsLoaded) {
            val selectedUris = ArrayList<Uri>()
            selectedUris.addAll(AttachmentFactory.toUris(photos))
            selectedUris.addAll(AttachmentFactory.toUris(documents))

            FilePickerBuilder.instance
                .setMaxCount(20 - (attachmentCount))
                .setSelectedFiles(selectedUris)
                .setActivityTheme(R.style.FilePickerTheme)
                .sortDocumentsBy(SortingTypes.NAME)
                .pickFile(requireActivity())
        } else {
            val selectedUris = ArrayList<Uri>()
            selectedUris.addAll(AttachmentFactory.toUris(photos))
            selectedUris.addAll(AttachmentFactory.toUris(documents))
            FilePickerBuilder.instance
                .setMaxCount(20 - ((audioAdapter?.itemCount ?: 0)))
                .setSelectedFiles(selectedUris)
                .sortDocumentsBy(SortingTypes.NAME)
                .setActivityTheme(R.style.FilePickerTheme)
                .pickFile(requireActivity())
        }

    }

    /**
     * Public entry used to refresh one attachment row, for example once more is known about it.
     * The extension of its localPath picks the list. The first entry with the same localPath is
     * replaced through the adapter. If nothing matches, nothing changes.
     */
    fun updateAttachment(attachment: Attachment) {
        val fileType = viewModel.getFileExtension(attachment.localPath)
        if (AttachmentFactory.isImage(fileType)) {
            photoAttachments?.let { photos ->
                for (index in photos.indices) {
                    if (photos[index].localPath == attachment.localPath) {
                        photoAdapter?.updateItem(index, attachment)
                        return
                    }
                }
            }
        } else if (AttachmentFactory.isDocument(fileType)) {
            documentAttachments?.let { documents ->
                for (index in documents.indices) {
                    if (documents[index].localPath == attachment.localPath) {
                        documentAdapter?.updateItem(index, attachment)
                        return
                    }
                }
            }
        } else if (AttachmentFactory.isAudio(fileType)) {
            audioAttachments?.let { audios ->
                for (index in audios.indices) {
                    if (audios[index].localPath == attachment.localPath) {
                        audioAdapter?.updateItem(index, attachment)
                        return
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun populateFromDetail() {
        homeworkDetail?.let { detail ->
            binding.etTopic.setText(detail.topic ?: "")
            binding.etNotes.setText(detail.notes ?: "")

            // Set submission date
            if (detail.submissionDate != -1L) {
                submissionCalendar?.timeInMillis = detail.submissionDate
                // When the stored deadline has passed, the pickers' minimum date is moved back to
                // it, so the user can keep or re-pick that day.
                if (detail.submissionDate < System.currentTimeMillis())
                    nowCalendar?.timeInMillis = detail.submissionDate
            }

            // Set start date
            if (detail.startDate != -1L) {
                startCalendar?.timeInMillis = detail.startDate
            }

            // Update UI text
            submissionCalendar?.time?.let { calendarTime ->
                calendarTime.time?.let { epochTime ->
                    binding.tvSubmissionDateTime.text = DateUtils2.formatDateTime(epochTime)
                }
            }
            startCalendar?.time?.let { calendarTime ->
                calendarTime.time?.let { epochTime ->
                    binding.tvStartDateTime.text = DateUtils2.formatDateTime(epochTime)
                }
            }

            // The divider shows only when the submission text is not empty.
            binding.submissionDateDivider.visibility =
                binding.tvSubmissionDateTime.text.isNotEmpty().toVisibleOrGone()

            // The batch size from the detail replaces the count passed as an argument.
            totalStudents = detail.totalStudentsInBatch
            if (homeworkDetail?.allSelected.isYes()) {
                // All students selected.
                allStudentsSelected = true
                if (detail.unselectedStudents != null) {
                    // Example: 40 in batch, 5 unselected gives "35 students". An empty or null
                    // exclusion list shows all students.
                    val unselectedStudentsCount = when {
                        detail.unselectedStudents!!.size > 0 -> detail.unselectedStudents!!.size
                        else -> 0
                    }
                    if (detail.unselectedStudents!!.size > 0) {
                        val studentsSelected = totalStudents - unselectedStudentsCount
                        binding.tvStudentsCount.visibility = View.VISIBLE
                        binding.tvStudentsCount.text = "$studentsSelected ${getString(R.string.text_students)}"
                    } else {
                        binding.tvStudentsCount.visibility = View.VISIBLE
                        binding.tvStudentsCount.setText(R.string.all_students)
                    }
                } else {
                    binding.tvStudentsCount.visibility = View.VISIBLE
                    binding.tvStudentsCount.setText(R.string.all_students)
                }
            } else {
                allStudentsSelected = false
                val unselectedStudentsCount = when {
                    detail.unselectedStudents != null && detail.unselectedStudents!!.size > 0 -> detail.unselectedStudents!!.size
                    else -> 0
                }

                val selectedStudentsCount = when {
                    detail.selectedStudents != null && detail.selectedStudents!!.size > 0 -> detail.selectedStudents!!.size
                    else -> 0
                }

                binding.tvStudentsCount.visibility = View.VISIBLE
                // Here the label is the selected count minus the unselected count, with a null or
                // empty list counting as 0: 12 selected and none unselected gives "12 students".
                val studentsSelected = selectedStudentsCount - unselectedStudentsCount
                binding.tvStudentsCount.text = "$studentsSelected ${getString(R.string.text_students)}"
            }

            // Set students
            selectedStudentIds = detail.selectedStudents
            unselectedStudentIds = detail.unselectedStudents

            // Set attachments
            detail.attachments?.let { attachments ->
                for (attachment in attachments) {
                    // Stored attachments are sorted by the extension of their url, not localPath;
                    // anything that is neither an image nor a document goes to the audio list.
                    val fileType = viewModel.getFileExtension(attachment.url)
                    if (AttachmentFactory.isImage(fileType)) {
                        photoAttachments?.add(attachment)
                    } else if (AttachmentFactory.isDocument(fileType)) {
                        documentAttachments?.add(attachment)
                    } else {
                        audioAttachments?.add(attachment)
                    }
                }
                // setting a flag for tracking the load.
                attachmentsLoaded = true
                photoAdapter?.notifyDataSetChanged()
                documentAdapter?.notifyDataSetChanged()
                audioAdapter?.notifyDataSetChanged()
                // The running count starts from the loaded total: 3 photos, 2 documents and 1
                // audio give 6.
                if (photoAdapter != null && documentAdapter != null && audioAdapter != null) {
                    attachmentCount =
                        photoAdapter!!.itemCount + documentAdapter!!.itemCount + audioAdapter!!.itemCount
                }
            }

            // Set notification settings
            if (detail.notifyAfterDeadline != -1) {
                binding.notifyAfterDeadlineCheck.isChecked = detail.notifyAfterDeadline == Constants.Answer.YES.value
            }
            if (detail.lateSubmission != -1) {
                binding.lateSubmissionCheck.isChecked = detail.lateSubmission == Constants.Answer.YES.value
            }
            if (detail.sendSms != -1) {
                binding.sendSmsCheck.isChecked = detail.sendSms == Constants.Answer.YES.value
            }

            binding.saveButton.setText(R.string.save_changes)
        }
    }

    /**
     * Creates the three lists that the rest of the fragment adds to. Each adapter receives that
     * exact list, so later changes show up after a notify call. Each adapter's remove callback is
     * routed to the matching remove method.
     */
    private fun setupRecyclerViews() {
        // Photos
        with(binding.rvPhotos) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(getBaseActivity())
            photoAttachments = ArrayList()
            photoAdapter = AttachmentAdapter(getBaseActivity(), photoAttachments!!, viewModel, false, true)
            adapter = photoAdapter
            photoAdapter?.setOnRemoveListener { attachment -> removePhotoAttachment(attachment) }
        }

        // Documents
        with(binding.rvDocuments) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(getBaseActivity())
            documentAttachments = ArrayList()
            documentAdapter = AttachmentAdapter(getBaseActivity(), documentAttachments!!, viewModel, false, true)
            adapter = documentAdapter
            documentAdapter?.setOnRemoveListener { attachment -> removeDocumentAttachment(attachment) }
        }

        // Audio
        with(binding.rvAudios) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(getBaseActivity())
            audioAttachments = ArrayList()
            audioAdapter = AttachmentAdapter(getBaseActivity(), audioAttachments!!, viewModel, false, true)
            adapter = audioAdapter
            audioAdapter?.setOnRemoveListener { attachment -> removeAudioAttachment(attachment) }
        }
    }

    /**
     * The running count drops only for attachments whose id is not -1; the item is removed from
     * the list either way.
     */
    private fun removePhotoAttachment(attachment: Attachment) {
        if (attachment.id != -1) {
            attachmentCount -= 1
        }
        photoAttachments?.remove(attachment)
        photoAdapter?.notifyDataSetChanged()
    }

    private fun removeDocumentAttachment(attachment: Attachment) {
        if (attachment.id != -1) {
            attachmentCount -= 1
        }
        documentAttachments?.remove(attachment)
        documentAdapter?.notifyDataSetChanged()
    }

    /**
     * Unlike photos and documents, every removed audio item lowers the running count, matching
     * stopRecording, which raises it for each new take.
     */
    private fun removeAudioAttachment(attachment: Attachment) {
        attachmentCount -= 1
        audioAttachments?.remove(attachment)
        audioAdapter?.notifyDataSetChanged()
    }

    /**
     * Focus is cleared first so the keyboard is down before the sheet opens. The sheet is not
     * shown at 20 or more attachments.
     */
    private fun showAttachSheet() {
        clearFocusAndHideKeyboard()
        val photos = photoAttachments ?: return
        val documents = documentAttachments ?: return
        val audios = audioAttachments ?: return
        if ((photos.size + documents.size + audios.size) >= 20) {
            showError(getString(R.string.cant_add_more_than_20_file))
            return
        }

        attachSheet?.show()
    }

    /**
     * A new sheet is built on each tap. Discard finishes the host activity without calling the
     * save listener.
     */
    private fun showCancelSheet() {
        val bottomSheetLayoutBinding = BottomSheetDialogBinding.inflate(layoutInflater)
        val sheetView = bottomSheetLayoutBinding.root
        val cancelSheet = BottomSheetDialog(getBaseActivity())
        bottomSheetLayoutBinding.closeButton.setOnClickListener { cancelSheet.dismiss() }
        bottomSheetLayoutBinding.discardButton.setOnClickListener { cancelSheet.dismiss(); requireActivity().finish() }
        cancelSheet.setContentView(sheetView)
        cancelSheet.show()
    }

    /**
     * A fresh calendar is started from now for each pick. The chosen day is written into it, and
     * that same object is passed to the time picker. The seconds and milliseconds of "now" stay in
     * it.
     */
    private fun showDatePicker(isStart: Boolean) {
        clearFocusAndHideKeyboard()
        val calendar = Calendar.getInstance()

        val datePickerDialogFragment = DatePickerDialogFragment()
        nowCalendar?.let {
            datePickerDialogFragment.setDate(
                it[Calendar.YEAR], it[Calendar.MONTH], it[Calendar.DAY_OF_MONTH]
            )
            datePickerDialogFragment.setMinDate(it.timeInMillis)
        }

        datePickerDialogFragment.setOnDateSetListener { year, monthOfYear, dayOfMonth ->
            calendar[Calendar.YEAR] = year
            calendar[Calendar.MONTH] = monthOfYear
            calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            showTimePicker(calendar, isStart)
        }

        // The stored calendar is replaced only once a time is set (in showTimePicker).
        datePickerDialogFragment.show(childFragmentManager, DatePickerDialogFragment.TAG)
    }

    /**
     * The time picker opens at nowCalendar's hour and minute and is reopened after a rejected time
     * with the same date kept.
     */
    private fun showTimePicker(calendar: Calendar, isStart: Boolean) {
        val timePickerDialogFragment = TimePickerDialogFragment()
        nowCalendar?.let {
            timePickerDialogFragment.setTime(it[Calendar.HOUR_OF_DAY], it[Calendar.MINUTE], false)
        }

        timePickerDialogFragment.setOnTimeSetListener { hourOfDay, minute ->
            // Past times are only rejected when creating a new homework.
            if (!isEditMode) {
                if (viewModel.isPastDateTime(calendar, hourOfDay, minute)) {
                    if (isStart) {
                        showError(getString(R.string.submission_start_date_cant_be_current))
                    } else {
                        showError(getString(R.string.submission_date_cant_be_current))
                    }
                    showTimePicker(calendar, isStart)
                    return@setOnTimeSetListener
                }
            }
            // In edit mode, any time is accepted, including times already past.
            calendar[Calendar.HOUR_OF_DAY] = hourOfDay
            calendar[Calendar.MINUTE] = minute

            if (isStart) {
                binding.tvStartDateTime.text = DateUtils2.formatDateTime(calendar.time.time)
                binding.submissionDateDivider.visibility =
                    if (binding.tvSubmissionDateTime.text.isNotEmpty()) View.VISIBLE else View.GONE
                // The picked calendar object itself becomes the stored one, so startCalendar or
                // submissionCalendar now points at this fresh instance.
                startCalendar = calendar
            } else {
                binding.tvSubmissionDateTime.text = DateUtils2.formatDateTime(calendar.time.time)
                binding.submissionDateDivider.visibility =
                    if (binding.tvSubmissionDateTime.text.isNotEmpty()) View.VISIBLE else View.GONE
                submissionCalendar = calendar
            }
        }

        timePickerDialogFragment.show(childFragmentManager, TimePickerDialogFragment.TAG)
    }

    private fun clearFocusAndHideKeyboard() {
        binding.etTopic.clearFocus()
        binding.etNotes.clearFocus()
        hideKeyboard()
    }

    /**
     * Results are matched by request code: 12345 for the image editor, the two file-picker codes,
     * and 130 for student selection. Other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        var topicText = ""
        if (binding.etTopic.text != null) topicText = binding.etTopic.text.toString()

        when (requestCode) {
            12345 -> {
                // Edited images are added to the photos; a request for more images reopens the picker.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // Throws if a successful editor result lacks the path list.
                    val filePaths = intent.getParcelableArrayListExtra<SelectedFile>("EDITED_IMAGE_PATHS")!!
                    val isAddMoreImages =
                        intent.getBooleanExtra("IS_MORE_IMAGES_REQUEST", false)

                    if (isAddMoreImages) {
                        if (hasPermission(Manifest.permission.CAMERA) && hasStoragePermission()) {
                            val selectedUris = ArrayList<Uri>()
                            for (path in filePaths) {
                                path.getUri()?.let { selectedUris.add(it) }
                            }
                            // Limit is 20 minus all current attachments, never below 0: 3 photos,
                            // 4 documents and 2 audio take allow 11 more. The just-edited files
                            // are passed as preselected.
                            FilePickerBuilder.instance
                                .setMaxCount(maxOf(20 - ((audioAdapter?.itemCount ?: 0) + (photoAdapter?.itemCount ?: 0) + (documentAdapter?.itemCount
                                    ?: 0)), 0))
                                .setActivityTheme(R.style.FilePickerTheme)
                                .setSelectedFiles(selectedUris)
                                .sortDocumentsBy(SortingTypes.NONE)
                                .pickPhoto(requireActivity())
                        } else {
                            requestPermissionUseCase(
                                PermissionUseCase.CameraRequest(
                                    1008,
                                    viewModel.getPermissionRequests(
                                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    )
                                )
                            )
                        }
                    } else {
                        // Edited images are appended as new attachments built from their file
                        // paths; nothing already in the list is replaced.
                        for (path in filePaths) {
                            photoAttachments?.add(AttachmentFactory.createAttachment(path.getFilePath().toString(), requireContext()))
                        }
                        photoAdapter?.notifyDataSetChanged()
                    }
                }
            }

            // The document picker's selection comes under SELECTED_DOCS.
            FilePickerConst.REQUEST_CODE_DOC -> {
                // Sync the document list with the picker's selection.
                if (resultCode == Activity.RESULT_OK && intent?.getParcelableArrayListExtra<Uri>(FilePickerConst.KEY_SELECTED_DOCS) != null) {
                    // An empty selection leaves the current documents untouched.
                    val docs = intent.getParcelableArrayListExtra<Uri>(FilePickerConst.KEY_SELECTED_DOCS)
                    if (docs!!.size > 0) {
                        // 1. Create a hashset of documents, not photos or audios
                        val docUri = HashSet<Uri>()
                        intent.getParcelableArrayListExtra<Uri>(FilePickerConst.KEY_SELECTED_DOCS)?.forEach {
                            val docPath = AttachmentFactory.getPath(requireContext(), it.toString())
                            if (AttachmentFactory.isDocument(viewModel.getFileExtension(docPath))) docUri.add(
                                it
                            )
                        }

                        // Example: the list has local documents A and C, and the picker returns A
                        // and B. A stays, C is removed, B is added. Attachments with an empty
                        // localPath, such as ones loaded from a stored homework, are never removed
                        // here.
                        val itemsToRemove = mutableListOf<Attachment>()
                        // 2. Keep already added documents that are still selected, drop the others.
                        documentAttachments?.forEach {
                            if (it.localPath.isNotEmpty()) {
                                if (docUri.contains(it.pathUri)) {
                                    docUri.remove(it.pathUri)
                                } else {
                                    itemsToRemove.add(it)
                                }
                            }
                        }
                        // Then remove it from doc attachments
                        documentAttachments?.removeAll(itemsToRemove)
                        // 3. Add the newly selected items to docAttachments list.
                        docUri.forEach {
                            documentAttachments?.add(
                                AttachmentFactory.createAttachment(
                                    it.toString(), requireContext()
                                )
                            )
                        }
                        documentAdapter?.notifyDataSetChanged()
                    }
                }
            }

            FilePickerConst.REQUEST_CODE_PHOTO -> {
                // Newly selected images are sent to the editor before being added.
                if (resultCode == Activity.RESULT_OK && intent?.getParcelableArrayListExtra<Uri>(FilePickerConst.KEY_SELECTED_MEDIA) != null) {
                    // Only images new to the form reach the editor; they are added to the list
                    // when the editor returns under 12345.
                    val photos = intent.getParcelableArrayListExtra<Uri>(FilePickerConst.KEY_SELECTED_MEDIA)
                    if (photos!!.size > 0) {
                        // 1. Create a hashset of images.
                        val photoSet = HashSet<Uri>()
                        val fileList = ArrayList<SelectedFile>()
                        intent.getParcelableArrayListExtra<Uri>(FilePickerConst.KEY_SELECTED_MEDIA)?.forEach { photo ->
                            val photoPath = AttachmentFactory.getPath(requireContext(), photo.toString())
                            if (AttachmentFactory.isImage(viewModel.getFileExtension(photoPath))) {
                                photoSet.add(photo)
                            }
                        }
                        // 2. Skip images that are already attached.
                        photoAttachments?.forEach { attachment ->
                            if (attachment.localPath.isNotEmpty() && photoSet.contains(attachment.pathUri)) {
                                photoSet.remove(attachment.pathUri)
                            }
                        }
                        // Each remaining image is paired with its absolute file path and its
                        // original Uri for the editor.
                        for (uri in photoSet) {
                            val localUri = AttachmentFactory.getPath(requireContext(), uri.toString())
                            val absolutePath = File(localUri).absolutePath
                            fileList.add(SelectedFile(absolutePath, uri))
                        }
                        openDoodleEditor(fileList)
                    }
                }
            }

            130 -> {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // A missing extra leaves the matching list null and makes the flag false; the
                    // label is redrawn either way.
                    allStudentsSelected = intent.getBooleanExtra("EXTRA_IS_ALL_SELECTED", false)
                    selectedStudentIds = intent.getIntegerArrayListExtra("EXTRA_SELECTED_ITEMS")
                    unselectedStudentIds = intent.getIntegerArrayListExtra("EXTRA_UNSELECTED_ITEMS")
                    updateStudentCount()
                }
            }

            else -> {

            }
        }
    }

    /**
     * The editor result returns under request code 12345, handled in onActivityResult.
     */
    private fun openDoodleEditor(fileList: ArrayList<SelectedFile>) {
        val intent = Intent(requireContext(), DoodleActivity::class.java)
        intent.putParcelableArrayListExtra("FILE_PATHS_LIST", fileList)
        startActivityForResult(intent, 12345)
    }

    /**
     * Returns without recording if no output file can be made. The recorder writes mono AAC inside
     * an MPEG-4 container at 16 kbps and 48 kHz, and stops on its own at 300000 ms.
     */
    private fun startRecording() {
        val audioFile = AudioFileProvider.createAudioFile(requireContext()) ?: return
        mediaRecorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(audioFile.path)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setAudioChannels(1)
            setMaxDuration(300_000) // 5 minutes
            setAudioEncodingBitRate(16 * 1_000)
            setAudioSamplingRate(48 * 1_000)
        }

        // If prepare or start throws, isRecording stays false, so the finger's release will not
        // call stopRecording.
        try {
            mediaRecorder?.prepare()
            mediaRecorder?.start()
            // Start time is kept so stopRecording can measure the take's length.
            recordingStartMillis = System.currentTimeMillis()
            isRecording = true
            pendingAudioAttachment = Attachment().apply {
                localPath = audioFile.path
            }
            recordingAnimation?.playAnimation()
            val vibrator = requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        100, VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            } else {
                vibrator.vibrate(100)
            }
            showToast(R.string.recording_started)
        } catch (e: Exception) {
            showToast(R.string.recording_failed)
            Log.e("AUDIO", "prepare() failed " + e.message)
        }
    }

    /**
     * stop can throw when almost no audio was captured; the recorder is then released and the
     * pending attachment is dropped.
     */
    private fun stopRecording() {
        isRecording = false
        recordingAnimation?.cancelAnimation()
        val vibrator = requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(100)
        try {
            mediaRecorder?.stop()
            mediaRecorder?.release()
            mediaRecorder = null
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed stop leaves no usable file: release the recorder and attach nothing.
            mediaRecorder?.release()
            mediaRecorder = null
            pendingAudioAttachment = null
        }

        // Example: held for 800 ms, the take is dropped with a too-short message; at 1500 ms, it
        // is kept.
        val recordedMillis = System.currentTimeMillis() - recordingStartMillis
        if (recordedMillis <= 1000) {
            showToast(R.string.recording_too_short)
            pendingAudioAttachment = null
        }

        // Each kept take raises the running count by one and is shown at once in the audio list.
        pendingAudioAttachment?.let {
            attachmentCount += 1
            audioAttachments?.add(it)
            audioAdapter?.notifyDataSetChanged()
            Toast.makeText(
                requireContext(),
                R.string.recording_completed,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showRecordingDialog() {
        val audioRecordingDialog = Dialog(requireContext())
        audioRecordingDialog.setContentView(R.layout.layout_dialog_audio_record)
        recordingAnimation = audioRecordingDialog.findViewById(R.id.lavVoice)
        val btnStopAndStart = audioRecordingDialog.findViewById<Button>(R.id.btnStartStopRecording)

        btnStopAndStart.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startRecording()
                    true
                }


                MotionEvent.ACTION_UP -> {
                    if (isRecording) {
                        if (audioRecordingDialog.isShowing) {
                            audioRecordingDialog.dismiss()
                        }
                        stopRecording()
                    }
                    true
                }


                else -> false
            }
        }

        audioRecordingDialog.show()
    }

    /**
     * When start dates are enabled, the formatted start and submission texts must differ and the
     * submission must not be earlier than the start. Example: both at 10:00 on the same day give
     * equal texts and show the error. A null submission calendar fails silently.
     */
    private fun isValidDates(): Boolean {
        return if (viewModel.isStartDateEnabled()) {
            submissionCalendar?.let {
                // The submission date and time must come after the start date and time.
                if (binding.tvStartDateTime.text != binding.tvSubmissionDateTime.text && !it.time.before(startCalendar?.time)) {
                    true
                } else {
                    showError(getString(R.string.submission_deadline_should_be_after_start_date_and_time))
                    false
                }
            } ?: false
        } else {
            true
        }
    }

    /**
     * Checks run in this order, and the first failure stops them: students, topic present, topic
     * of at least 3 characters, submission text, start text, then date order. Example: all
     * selected with 30 exclusions out of 30 students is rejected.
     */
    private fun validateForm(): Boolean {
        // Chosen students with none chosen (or all of them excluded) is no student selection.
        if ((!allStudentsSelected && selectedStudentIds.isNullOrEmpty()) || (allStudentsSelected && totalStudents > 0 && (unselectedStudentIds?.size ?: 0) >= totalStudents)) {
            showError(getString(R.string.please_select_students))
            return false
        } else if (binding.etTopic.text.isNotEmpty()) {
            if (binding.etTopic.text.toString().length < 3) {
                showError(getString(R.string.topic_name_more_than_2_chars))
                return false
            } else if (binding.tvSubmissionDateTime.text.isEmpty()) {
                showError(getString(R.string.please_select_submission_date))
                return false
            } else if (viewModel.isStartDateEnabled() && binding.tvStartDateTime.text.isEmpty()) {
                showError(getString(R.string.select_start_date))
                return false
            }
        } else {
            showError(getString(R.string.Topic_name_required))
            return false
        }

        return isValidDates()
    }

    /**
     * Builds the record from the views and fields. The id is copied only when an existing homework
     * was loaded, so a new homework keeps the default id. Blank notes become null. Attachments are
     * not set here; the host can get them through getAllAttachments and getAllBlankUrlLocalPaths.
     */
    private fun saveHomework() {
        val homeworkWrite = AssignmentDetail().apply {
            homeworkDetail?.let { id = it.id }
            topic = binding.etTopic.text.toString()
            submissionCalendar?.let { submissionDate = it.timeInMillis }
            startCalendar?.let { startDate = it.timeInMillis }
            notes = if (binding.etNotes.text.isEmpty()) null else binding.etNotes.text.toString()
            sendSms =
                if (binding.sendSmsCheck.isChecked) Constants.Answer.YES.value else Constants.Answer.NO.value
            notifyAfterDeadline =
                if (binding.notifyAfterDeadlineCheck.isChecked) Constants.Answer.YES.value else Constants.Answer.NO.value
            lateSubmission =
                if (binding.lateSubmissionCheck.isChecked) Constants.Answer.YES.value else Constants.Answer.NO.value
            selectedStudents = selectedStudentIds
            unselectedStudents = unselectedStudentIds
            allSelected = if (allStudentsSelected) 1 else 0
        }
        listener?.onSave(homeworkWrite)
    }

    /**
     * Each granted request re-enters the action that asked for it; a refusal shows an error naming
     * the missing permission. The base class handles the result after this.
     */
    override fun onPermissionResult(permissionUseCase: PermissionUseCase) {
        when (permissionUseCase) {
            is PermissionUseCase.CameraRequest -> {
                if (permissionUseCase.isGranted()) {
                    pickPhotos()
                } else {
                    showError(getString(R.string.camera_storage_permission_required))
                }
            }

            is PermissionUseCase.StorageRequest -> {
                if (permissionUseCase.isGranted()) {
                    pickDocuments()
                } else {
                    showError(getString(R.string.storage_permission_required))
                }
            }

            is PermissionUseCase.MicrophoneRequest -> {
                if (permissionUseCase.isGranted()) {
                    showRecordingDialog()
                } else {
                    showError(getString(R.string.microphone_storage_permission_required))
                }
            }
        }

        super.onPermissionResult(permissionUseCase)
    }

    /**
     * Storing the host as the listener means saveHomework needs no reference to a specific
     * activity type.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnSaveListener) {
            listener = context
        } else throw RuntimeException("$context must implement OnFragmentInteractionListener")
    }

    /**
     * viewModel is lateinit and read by setUp, the pickers and the attachment adapters, so it is
     * created here with the binding.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        _binding = HomeworkCreateBinding.inflate(inflater, container, false)
        val view: View = binding.root

        initViewModel()

        return view
    }

    private fun initViewModel() {
        activityComponent.inject(this)
        // Scoping to the activity returns the same view-model instance to every fragment of that
        // activity using this factory.
        viewModel = ViewModelProvider(requireActivity(), vmFactory).get(
            HomeworkCreateViewModel::class.java
        )
    }

    /**
     * The listener is cleared so the fragment holds no reference to the finished host.
     */
    override fun onDestroy() {
        listener = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding after the views go makes any later access through binding fail at
        // once.
        _binding = null
    }

    /**
     * Returns a new list in the order photos, audio, documents; changing it does not change the
     * form.
     */
    fun getAllAttachments(): ArrayList<Attachment> {
        val allAttachments = ArrayList<Attachment>()
        photoAttachments?.let { allAttachments.addAll(it) }
        audioAttachments?.let { allAttachments.addAll(it) }
        documentAttachments?.let { allAttachments.addAll(it) }
        return allAttachments
    }

    /**
     * Collects the local paths of attachments whose url is blank, in the same photo, audio,
     * document order.
     */
    fun getAllBlankUrlLocalPaths(): ArrayList<String> {
        val allBlankUrlLocalPaths = ArrayList<String>()
        allBlankUrlLocalPaths.addAll(getLocalPathsWithBlankUrl(photoAttachments))
        allBlankUrlLocalPaths.addAll(getLocalPathsWithBlankUrl(audioAttachments))
        allBlankUrlLocalPaths.addAll(getLocalPathsWithBlankUrl(documentAttachments))
        return allBlankUrlLocalPaths
    }

    private fun getLocalPathsWithBlankUrl(list: ArrayList<Attachment>?): ArrayList<String> {
        val result = ArrayList<String>()
        list?.forEach {
            // The trim drops every character up to and including space from both ends, so "  " or
            // "\n" counts as blank.
            if (it.url.trim { ch -> ch <= ' ' }.isEmpty()) result.add(it.localPath)
        }
        return result
    }
}

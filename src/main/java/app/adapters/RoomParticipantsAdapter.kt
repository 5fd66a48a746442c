/*
 * Shows room participants as RecyclerView rows and lets the host block or unblock a participant
 * and accept or reject a hand raise. The adapter owns a shared CopyOnWriteArrayList and passes its
 * flags and callbacks into ParticipantViewHolder.bind on every bind. The holder writes hand-raise
 * state back into the RoomParticipants objects and then calls notifyItemDataChanged, which can
 * move a row to index 1 in both this list and CallManager's participantsList before refreshing
 * every row. Accept and reject take one of two paths: HMS rooms change the peer's role through the
 * SDK, other rooms send status codes through CallManager, and SDK results come back to the UI
 * through itemView.post.
 */
package app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import call.CallManager
import co.classplus.app.data.model.antmedia.HandRaiseMessage
import co.classplus.app.data.model.antmedia.RoomParticipants
import co.rios.vmkev.R
import com.bumptech.glide.Glide
import compat.ContextCompatUtils
import databinding.ItemLiveclassPeopleLayoutBinding
import app.dialogs.ConfirmDialog
import app.messages.MessageType
import app.extensions.isNotEmpty
import app.extensions.isTrue
import app.extensions.makeVisible
import app.extensions.setGone
import app.extensions.setInvisible
import hms.HmsManager
import java.util.concurrent.CopyOnWriteArrayList
import live.hms.video.error.HMSException
import live.hms.video.sdk.HMSActionResultListener
import live.hms.video.sdk.models.role.HMSRole
import app.popup.OptionsPopup
import app.constants.AccessModes
import app.constants.ImageLoader
import app.constants.AppLogger as Logger

/**
 * Holds only the participant list, the room flags and the callbacks; each row's state is rebuilt
 * from these on every bind, and the hand-raise state lives on the RoomParticipants objects
 * themselves.
 */
class RoomParticipantsAdapter(
    private val alRoomParticipants: CopyOnWriteArrayList<RoomParticipants>,
    private val isHms: Boolean,
    private val isZeroLagEnabled: Boolean,
    private val childFragmentManager: FragmentManager,
    private val isBlockedUser: (String?) -> Boolean,
    private val onBlockStatusUpdate: (String?, Int, String?) -> Unit,
    private val isHandRaiseLimitAvailable: () -> Boolean,
    private val updateHandRaiseCounter: (isIncrement: Boolean) -> Unit
) : RecyclerView.Adapter<RoomParticipantsAdapter.ParticipantViewHolder>() {

    companion object { const val TAG = "LiveSessionActivity RoomRVAdapter" }


    /**
     * With isLarge true, moves the participant at selectedPosition to index 1 and leaves index 0
     * where it is. The same object is then moved in CallManager's participantsList, found by
     * indexOf. For example, [A, B, C, D] with selectedPosition 3 becomes [A, D, B, C]. Holders
     * call this with true after an HMS accept succeeds and with false after a reject, which only
     * refreshes. A full refresh is used because a move shifts several positions.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun notifyItemDataChanged(selectedPosition: Int, isLarge: Boolean) {
        Logger.d(TAG, "notifyItemDataChanged")
        if (isLarge){
            Logger.d(TAG, "notifyItemDataChanged ${alRoomParticipants.size} $selectedPosition")
            // Both checks are needed. With a size of 1, removing the only item leaves an empty
            // list and add(1, …) would throw. The indices check skips out-of-range positions,
            // including -1 from absoluteAdapterPosition when the holder is no longer attached.
            if (alRoomParticipants.size > 1 && selectedPosition in alRoomParticipants.indices) {
                val removedParticipant = alRoomParticipants.removeAt(selectedPosition)
                alRoomParticipants.add(1, removedParticipant)
                // Lookup relies on RoomParticipants equality; -1 means the manager does not hold
                // this participant and its list is left unchanged.
                val managerPosition = CallManager.getManager().participantsList.indexOf(removedParticipant)
                if (managerPosition > -1) {
                    val removedManagerParticipant =
                        CallManager.getManager().participantsList.removeAt(managerPosition)
                    CallManager.getManager().participantsList.add(1, removedManagerParticipant)
                }
            }
        }
        // Runs on both branches, so a call with isLarge false is simply a refresh of all rows.
        notifyDataSetChanged()
    }

    /**
     * Replaced when the SDK reports roles; empty outside 100ms rooms, where the role paths are not
     * taken.
     */
    var roles: List<HMSRole> = emptyList()

    /**
     * Takes the roles once, at construction, when the SDK and its role list exist. Otherwise roles
     * stays empty, so the role lookups in acceptHandRaise and rejectHandRaise find nothing and
     * change no role.
     */
    init {
        Logger.d(TAG, "onCreateViewHolder: ")
        if (HmsManager.getHmsSdk()?.roles != null) {
            roles = HmsManager.getHmsSdk()?.roles!!
        }
    }

    /**
     * Keeps no participant state of its own apart from the popup, which is rebuilt on each bind;
     * every other input arrives as a bind parameter.
     */
    class ParticipantViewHolder(private val participantView: ItemLiveclassPeopleLayoutBinding) : RecyclerView.ViewHolder(participantView.root) {
        private var popupMenu: OptionsPopup? = null

        /**
         * Order matters here. First the name, picture or initials; then the admin and blocked
         * markers; then menuHidden, which overrides the menu icon. Next the tri-state
         * isHandRaiseStatusAccepted is derived, and updateHandRaiseIcons runs last because it may
         * hide the picture and initials again. All listeners are reassigned here, so a recycled
         * row always acts on the participant it now shows.
         */
        fun bind(
            participant: RoomParticipants,
            isBlockedUser: (String?) -> Boolean,
            isHms: Boolean,
            roles: List<HMSRole>,
            isZeroLagEnabled: Boolean,
            childFragmentManager: FragmentManager,
            onBlockStatusUpdate: (String?, Int, String?) -> Unit,
            isHandRaiseLimitAvailable: () -> Boolean,
            updateHandRaiseCounter: (isIncrement: Boolean) -> Unit,
            onNotifyItemChanged: (position: Int, isLarge: Boolean) -> Unit,
            menuHidden: Boolean
        ) {
            participantView.participantName = participant.name
            participantView.participantImage = participant.participantImage
            // A picture URL wins over initials. When the name is also null or empty, neither
            // view's visibility is changed and the row keeps whatever the previous bind left.
            if (!participant.peerImageUrl.isNullOrEmpty()){
                ImageLoader.loadImage(
                    participantView.ivParticipantPic,
                    participant.peerImageUrl,
                    ContextCompatUtils.getDrawable(
                        itemView.context,
                        R.drawable.ic_user_default_icon
                    )
                )
                participantView.ivParticipantPic.makeVisible()
                participantView.tvParticipantInitials.setGone()
            }
            else{
                if (participant.name != null && participant.name.isNotEmpty()){
                    participantView.tvParticipantInitials.text = AccessModes.getInstance().getInitials(participant.name!!)
                    participantView.tvParticipantInitials.makeVisible()
                    participantView.ivParticipantPic.setInvisible()
                }
            }
            // userType 0 rows get the admin label and no menu or blocked icon. Every other row
            // gets the menu, and the blocked icon follows isBlockedUser for its connectionID.
            if (participant.userType == 0){
                participantView.tvAdminLabel.makeVisible()
                participantView.ivMenuOptions.setGone()
                participantView.ivBlockedStatus.setGone()
            }else{
                participantView.tvAdminLabel.setGone()
                participantView.ivMenuOptions.makeVisible()
                if (isBlockedUser(participant.connectionID)){
                    participantView.ivBlockedStatus.makeVisible()
                }else{
                    participantView.ivBlockedStatus.setGone()
                }
            }
            // Checked after the userType branch so that it hides the menu even for rows that
            // branch just made visible.
            if (menuHidden){
                participantView.ivMenuOptions.setGone()
            }

            // HMS rooms read the state from studentMetaData: true means accepted (also used when
            // hand raise is disabled), false means requested, and null means none or unknown. When
            // hmsPeer is null, the value on the participant is left as it was.
            if (isHms) {
                val peer = participant.hmsPeer
                val studentMetaData = participant.studentMetaData
                if (peer != null) {
                    Logger.d(
                        TAG,
                        "onBindViewHolder: " +
                                "peer: ${peer.name}; role: ${peer.hmsRole.name}; handRaise status: ${studentMetaData?.handraiseStatus}; " +
                                "peer hr status: ${peer.metadata}"
                    )
                    when (studentMetaData?.handraiseStatus) {
                        "HANDRAISE_DISABLED", "HR_ACC" -> {
                            participant.isHandRaiseStatusAccepted = true
                        }
                        "HR_REQ" -> {
                            participant.isHandRaiseStatusAccepted = false
                        }
                        else -> {
                            participant.isHandRaiseStatusAccepted = null
                        }
                    }
                }
            } else {
                // Without HMS the state comes from local fields. A requested hand with
                // requestStatus equal to ACCEPTED's ordinal gives true, any other requested status
                // gives false, and no request gives null.
                participant.isHandRaiseStatusAccepted = if (participant.isHandRaiseRequested)
                    participant.requestStatus == MessageType.ACCEPTED.ordinal
                else
                    null
            }
            updateHandRaiseIcons(participant)

            // One button does two jobs: on a pending request it accepts, and on an accepted
            // participant it removes them (see handleAcceptClick).
            participantView.ivHandRaiseAcceptReject.setOnClickListener {
                handleAcceptClick(
                    participant,
                    isHms,
                    isZeroLagEnabled,
                    roles,
                    updateHandRaiseCounter,
                    onNotifyItemChanged,
                    isHandRaiseLimitAvailable,
                    it
                )
            }

            participantView.ivHandRaiseReject.setOnClickListener {
                handleRejectClick(
                    participant,
                    isHms,
                    isZeroLagEnabled,
                    roles,
                    updateHandRaiseCounter,
                    onNotifyItemChanged,
                    it
                )
            }

            // Rebuilt on each bind so the popup's block action captures this bind's participant.
            setupMenuPopup(
                participantView.ivMenuOptions,
                participant,
                isBlockedUser,
                onBlockStatusUpdate,
                childFragmentManager
            )
            participantView.ivMenuOptions.setOnClickListener {
                handleMenuOptionsClick(
                    isBlockedUser,
                    participant,
                    it
                )
            }
        }

        /**
         * Only the tvBlockUser item is handled. The adapter position is read when the item is
         * clicked, not at bind time, so it matches where the row sits then.
         */
        fun setupMenuPopup(
            anchorView: View,
            participant: RoomParticipants,
            isBlockedUser: (String?) -> Boolean,
            onBlockStatusUpdate: (String?, Int, String?) -> Unit,
            fragmentManager: FragmentManager
        ) {
            popupMenu = OptionsPopup(R.layout.popup_layout_block_user, anchorView,
                object : OptionsPopup.Listener {
                    override fun onDismiss() {
                        // Popup dismissed
                    }

                    override fun onItemClick(id: Int) {
                        when (id) {
                            R.id.tvBlockUser -> {
                                // The texts come from the row's context and are passed to the
                                // dialog as they are.
                                val leftButton = itemView.context?.getString(R.string.no_cancel)
                                val rightButton =
                                    itemView.context?.getString(R.string.yes_block_delete)
                                val heading =
                                    itemView.context?.getString(R.string.are_you_sure_want_to_block_user)
                                val message =
                                    itemView.context?.getString(R.string.blocked_user_description)

                                val confirmationDialog = ConfirmDialog.newInstance(
                                    leftButton,
                                    rightButton,
                                    heading,
                                    message
                                )

                                confirmationDialog.setListener(object :
                                    ConfirmDialog.ConfirmDialogListener {
                                    override fun onRightButtonClicked() {
                                        // The dialog is closed before the callback runs, so the
                                        // caller's update happens with the dialog already gone.
                                        confirmationDialog.dismiss()
                                        onBlockStatusUpdate(participant.connectionID, absoluteAdapterPosition, participant.name)
                                    }

                                    override fun onLeftButtonClicked() {
                                        confirmationDialog.dismiss()

                                    }
                                })
                                // Blocked users are unblocked directly, others are asked to confirm first
                                if (isBlockedUser(participant.connectionID)){
                                    onBlockStatusUpdate(participant.connectionID, absoluteAdapterPosition, participant.name)
                                }else{
                                    confirmationDialog.show(
                                        fragmentManager,
                                        "TAG_CONFIRMATION_DIALOG"
                                    )
                                }
                            }
                        }
                    }
                })
        }

        /**
         * The label is chosen each time the menu opens, so it shows Unblock or Block for the state
         * at that moment even if the block status changed after bind. The text is set only when
         * the item view is a TextView.
         */
        private fun handleMenuOptionsClick(
            isBlockedUser: (String?) -> Boolean,
            participant: RoomParticipants,
            view: View
        ) {
            val blockUserOption: View? = popupMenu?.getView(R.id.tvBlockUser)
            if (blockUserOption is TextView)
                blockUserOption.text =
                    if (isBlockedUser(participant.connectionID)) participantView.root.context.getString(R.string.menu_unblock_user) else participantView.root.context.getString(
                        R.string.menu_block_user
                    )
            popupMenu?.show()
        }

        /**
         * Only logs and hands over to rejectHandRaise, which does the work for both room types.
         */
        private fun handleRejectClick(
            participant: RoomParticipants,
            isHms: Boolean,
            isZeroLagEnabled: Boolean,
            roles: List<HMSRole>,
            updateHandRaiseCounter: (isIncrement: Boolean) -> Unit,
            onNotifyItemChanged: (position: Int, isLarge: Boolean) -> Unit,
            view: View?
        ) {
            Logger.d(TAG, "ivHandRaiseReject")
            rejectHandRaise(
                participant,
                isHms,
                isZeroLagEnabled,
                roles,
                updateHandRaiseCounter,
                onNotifyItemChanged
            )
        }

        /**
         * Shows one of three states. The container background is cleared first so a recycled row
         * loses the blue stroke unless this participant is accepted. null hides all three
         * hand-raise views. true shows the cross (remove), the stroke and a mic icon that follows
         * isMuted, and hides the reject button. false shows the hand-raise symbol, the tick and
         * the reject button.
         */
        fun updateHandRaiseIcons(participant: RoomParticipants) {
            participantView.flHandRaisedContainer.background = null
            if (participant.isHandRaiseStatusAccepted == null) {
                participantView.ivHandRaiseAcceptReject.setGone()
                participantView.ivStudentsActivitySymbol.setGone()
                participantView.ivHandRaiseReject.setGone()
            } else {
                if (participant.isHandRaiseStatusAccepted == true) {
                    participantView.ivHandRaiseAcceptReject.setImageResource(R.drawable.ic_cross_liveclass_people)
                    participantView.flHandRaisedContainer.background = ContextCompatUtils.getDrawable(participantView.root.context, R.drawable.bg_round_liveclass_people_white_stroke_blue)
                    if (participant.isMuted) {
                        updateHandRaiseButton(
                            R.drawable.ic_live_class_mic_disabled,
                            R.drawable.circular_bg_live_class_buttons_disabled,
                            true
                        )
                    } else {
                        updateHandRaiseButton(
                            R.drawable.ic_live_class_mic_enabled,
                            R.drawable.circular_bg_live_class_buttons_enabled,
                            true
                        )
                    }
                    participantView.ivHandRaiseReject.setGone()
                } else {
                    updateHandRaiseButton(R.drawable.ic_liveclass_handraise_req, null, false)
                    participantView.ivHandRaiseAcceptReject.setImageResource(R.drawable.ic_tick_liveclass_people)
                    participantView.ivHandRaiseReject.makeVisible()
                }
                participantView.ivHandRaiseAcceptReject.makeVisible()
            }
        }

        /**
         * The activity symbol takes the avatar's place: it is shown and the picture and initials
         * are hidden. When enabled, it gets the static drawable, an optional background and 6 px
         * padding. When not enabled, Glide loads the hand-raise drawable into it with 2 px
         * padding, and imageResource is not used.
         */
        fun updateHandRaiseButton(
            imageResource: Int,
            backgroundResource: Int?,
            enabled: Boolean
        ) {
            participantView.ivStudentsActivitySymbol.makeVisible()
            // Cleared first so a background from an earlier bind does not stay when
            // backgroundResource is null.
            participantView.ivStudentsActivitySymbol.background = null
            if (enabled)
                participantView.ivStudentsActivitySymbol.setImageDrawable(
                    ContextCompatUtils.getDrawable(
                        participantView.root.context,
                        imageResource
                    )
                )
            backgroundResource?.let {
                participantView.ivStudentsActivitySymbol.background =
                    ContextCompatUtils.getDrawable(participantView.root.context, it)
            }
            if (!enabled)
                Glide.with(participantView.root.context)
                    .load(R.drawable.ic_new_hand_raise_yellow)
                    .into(participantView.ivStudentsActivitySymbol)
            val padding = if (enabled) 6 else 2
            participantView.ivStudentsActivitySymbol.setPadding(padding, padding, padding, padding)
            participantView.ivParticipantPic.setInvisible()
            participantView.tvParticipantInitials.setGone()
        }


        /**
         * The HMS path clears the local state first. It then picks the student role by the
         * zero-lag flag and sends HR_REQ_REJ to the peer. It changes the peer's role only when the
         * peer currently has the studenthandraise role. If that role is not among roles, no
         * message is sent at all. The other path sends 96 or 97 through CallManager. Both paths
         * end with a refresh right away, and the HMS role change adds a second refresh when it
         * succeeds.
         */
        fun rejectHandRaise(
            participant: RoomParticipants,
            isHms: Boolean,
            isZeroLagEnabled: Boolean,
            roles: List<HMSRole>,
            updateHandRaiseCounter: (isIncrement: Boolean) -> Unit,
            onNotifyItemChanged: (position: Int, isLarge: Boolean) -> Unit
        ) {
            if (isHms) {
                participant.isHandRaiseStatusAccepted = null
                Logger.d(TAG, "participantView.ivMicDeny ")
                Logger.d(
                    TAG,
                    "participantView.isHMS: $isHms, isZeroLagEnabled: $isZeroLagEnabled" +
                            " participant: ${participant.name}"
                )
                // Zero-lag rooms move peers back to "studentwebrtc"; others move them back to
                // "student".
                val studentRole = if (isZeroLagEnabled) "studentwebrtc" else "student"
                val sRole = roles.find { it.name == studentRole }
                Logger.d(TAG, "onBindViewHolder: student role = ${sRole?.name}")
                val hmsPeer = participant.hmsPeer
                if (hmsPeer != null) {
                    Logger.d(
                        TAG,
                        "participant.hmsPeer: name: ${hmsPeer.name}; role: ${hmsPeer.hmsRole.name}; id: ${hmsPeer.customerUserID}"
                    )
                    sRole?.let {role: HMSRole ->
                        Logger.d(
                            TAG,
                            "student : ${hmsPeer.name}; role match = ${(hmsPeer.hmsRole.name == "student")}"
                        )
                        val rejectMessage =
                            HandRaiseMessage(
                                "HR_REQ_REJ",
                                hmsPeer.customerUserID
                            )
                        participant.hmsPeer?.let {
                            HmsManager.sendHandRaiseMessage(rejectMessage, it)
                        }
                        // A peer who only requested, and so is still in a student role, gets the
                        // reject message but no role change.
                        if (hmsPeer.hmsRole.name == "studenthandraise") {
                            HmsManager.getHmsSdk()?.changeRoleOfPeer(
                                hmsPeer,
                                role,
                                true,
                                object : HMSActionResultListener {
                                    override fun onSuccess() {
                                        Logger.d(TAG, "changeRoleOfPeer: ${participant.name} -> $studentRole")
                                        // Moves the counter update and the refresh onto the view's
                                        // thread. The position is read when the posted block runs,
                                        // and any position not in the list only triggers a refresh
                                        // in notifyItemDataChanged.
                                        itemView.post {
                                            updateHandRaiseCounter(false)
                                            onNotifyItemChanged(absoluteAdapterPosition, false)
                                        }
                                    }

                                    override fun onError(error: HMSException) {
                                        Logger.d(TAG, "changeRoleOfPeer onError: ${error.message}")
                                    }
                                }
                            )
                        }
                    }
                }
            } else {
                // 96 removes an accepted hand raise, 97 rejects a pending request
                val status = if (participant.isHandRaiseStatusAccepted == true)
                    96
                else
                    97
                participant.connectionID?.let {
                    CallManager.getManager().sendHandRaiseStatus(it, status)
                }
                // An accepted participant removed with 96 keeps true here; only a rejected request
                // (97) is cleared right away.
                if (status == 97)
                    participant.isHandRaiseStatusAccepted = null
            }
            // Runs on both paths, so the row is redrawn from the local state set above before any
            // SDK result arrives.
            onNotifyItemChanged(absoluteAdapterPosition, false)
        }

        /**
         * A participant who is already accepted only gets a warning toast. isMuted is cleared
         * before the request, so the mic-enabled icon shows once the row reads true. The HMS path
         * moves the peer to the studenthandraise role and sets true only on success; it then
         * increments the counter and refreshes with isLarge true, which moves the row to index 1.
         * If the role or the peer is missing, nothing happens. The other path records ACCEPTED and
         * asks CallManager to put the participant on the mic, and makes no refresh call itself.
         */
        fun acceptHandRaise(
            participant: RoomParticipants,
            isHms: Boolean,
            roles: List<HMSRole>,
            updateHandRaiseCounter: (isIncrement: Boolean) -> Unit,
            onNotifyItemChanged: (position: Int, isLarge: Boolean) -> Unit
        ) {
            if (participant.isHandRaiseStatusAccepted == true){
                Toast.makeText(
                    participantView.root.context,
                    participantView.root.context.getString(R.string.call_on_progress_one_participant_warning),
                    Toast.LENGTH_LONG
                ).show()
                return
            }
            participant.isMuted = false
            if (isHms) {
                roles.find { it.name == "studenthandraise" }?.also { role ->
                    participant.hmsPeer?.let {
                        HmsManager.getHmsSdk()?.changeRoleOfPeer(
                            it,
                            role,
                            true,
                            object : HMSActionResultListener {
                                override fun onSuccess() {
                                    participant.isHandRaiseStatusAccepted = true
                                    itemView.post {
                                        updateHandRaiseCounter(true)
                                        onNotifyItemChanged(absoluteAdapterPosition, true)
                                    }
                                }

                                override fun onError(error: HMSException) {
                                    Logger.d(TAG, "changeRoleOfPeer onError: ${error.message}")
                                }
                            }
                        )
                    }
                }
            } else {
                participant.requestStatus =
                    MessageType.ACCEPTED.ordinal
                participant.connectionID?.let {
                    CallManager.getManager().makeParticipantOnMic(it)
                }
            }
        }

        /**
         * With a null state nothing happens, since the button is then hidden. true removes the
         * participant through rejectHandRaise. false accepts only when isHandRaiseLimitAvailable
         * allows it; otherwise a short toast is shown.
         */
        private fun handleAcceptClick(
            participant: RoomParticipants,
            isHms: Boolean,
            isZeroLagEnabled: Boolean,
            roles: List<HMSRole>,
            updateHandRaiseCounter: (isIncrement: Boolean) -> Unit,
            onNotifyItemChanged: (position: Int, isLarge: Boolean) -> Unit,
            isHandRaiseLimitAvailable: () -> Boolean,
            view: View?
        ) {
            participant.isHandRaiseStatusAccepted?.let {
                Logger.d(TAG, "ivHandRaiseAcceptReject: $it")
                if (it.isTrue()) {
                    rejectHandRaise(
                        participant,
                        isHms,
                        isZeroLagEnabled,
                        roles,
                        updateHandRaiseCounter,
                        onNotifyItemChanged
                    )
                } else {
                    if (isHandRaiseLimitAvailable.invoke()) {
                        acceptHandRaise(
                            participant,
                            isHms,
                            roles,
                            updateHandRaiseCounter,
                            onNotifyItemChanged
                        )
                    } else {
                        Toast.makeText(
                            participantView.root.context,
                            participantView.root.context.getString(R.string.unable_to_accept_multiple_hand_requests),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                }
            }
        }
    }

    /**
     * Set to the parent's context each time a holder is created.
     */
    var context: Context? = null
    /**
     * Read at bind time, so a change shows on a row only after that row is bound again.
     */
    var menuHidden = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val participantView =
            ItemLiveclassPeopleLayoutBinding.inflate(
                layoutInflater,
                parent,
                false
            )
        context = parent.context
        return ParticipantViewHolder(participantView)
    }

    /**
     * Passes notifyItemDataChanged as the holder's refresh callback, so accept and reject results
     * come back to this adapter.
     */
    override fun onBindViewHolder(holder: ParticipantViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val participant = alRoomParticipants[position]
        holder.bind(
            participant,
            isBlockedUser,
            isHms,
            roles,
            isZeroLagEnabled,
            childFragmentManager,
            onBlockStatusUpdate,
            isHandRaiseLimitAvailable,
            updateHandRaiseCounter,
            ::notifyItemDataChanged,
            menuHidden
        )
    }

    override fun getItemCount(): Int {
        return alRoomParticipants.size
    }

    /**
     * The id is the position, so an item's id changes when notifyItemDataChanged moves it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Finds the row by equality and refreshes just that one; a participant not in the list is
     * ignored.
     */
    fun notifyParticipantChanged(participant: RoomParticipants) {
        val position = alRoomParticipants.indexOf(participant)
        if (position > -1)
            notifyItemChanged(position)
    }

    /**
     * The callback runs between clear and addAll, so at that moment it sees this adapter's list
     * empty. The list instance is kept, and its contents are replaced before a full refresh.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun replaceParticipants(updatedList: CopyOnWriteArrayList<RoomParticipants>, checkIfNoPeerJoined: () -> Unit) {
        alRoomParticipants.clear()
        checkIfNoPeerJoined()
        alRoomParticipants.addAll(updatedList)
        notifyDataSetChanged()
    }

    /** Whether the demo tab's participants are shown (the people panel's tabs). */
    var isDemoTab = false
        private set

    /**
     * Setter for isDemoTab; its own setter is private, so code outside this class must use this
     * method to change it.
     */
    fun setDemoTab(demoTab: Boolean) {
        isDemoTab = demoTab
    }
}

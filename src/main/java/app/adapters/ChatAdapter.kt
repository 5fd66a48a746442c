/*
 * Shows chat rows in a RecyclerView. Each row inflates one ChatLayoutBinding that holds three
 * sub-layouts (received, sent and event), and the one matching the row's view type is made
 * visible. getItemViewType maps each Messages.messageType to a view type, onCreateViewHolder
 * reveals the matching sub-layout, and MessageViewHolder.bind fills it, so all three must accept
 * the same set of codes. For admins, a long press opens an OptionsPopup for pinning or blocking,
 * and those choices reach the host as ChatOption values through onChatOptionClick.
 * updateBlockedUsers rewrites the blocked list and the message list in place, and a companion
 * field records the last view type computed.
 */
package app.adapters

import android.annotation.SuppressLint
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import app.analytics.AnalyticsTracker
import call.CallManager
import app.chat.ChatOption
import app.constants.AccessModes
import app.constants.ImageLoader
import app.databinding.ChatLayoutBinding
import app.dialogs.ConfirmDialog

import app.extensions.isNotEmpty
import app.extensions.makeVisible
import app.extensions.setGone

import app.messages.MessageType

import app.popup.OptionsPopup

import co.classplus.app.data.model.antmedia.Messages
import co.rios.vmkev.R

/**
 * messages and blockedUserIds are held by reference, so changes made by updateBlockedUsers are
 * visible to whoever passed those lists in. isMessageFromTutor decides, per sender connectionID,
 * whether a row gets the pin popup or the block popup.
 */
class ChatAdapter(
    private val messages: ArrayList<Messages>,
    private val isChatAdmin: Boolean,
    private val blockedUserIds: ArrayList<String>,
    private val childFragmentManager: FragmentManager,
    private val isMessageFromTutor: (String) -> Boolean,
    private val onChatOptionClick: (ChatOption) -> Unit,
    private val onChatItemClicked: () -> Unit,
    private val isTutorView: Boolean
) : RecyclerView.Adapter<ChatAdapter.MessageViewHolder>() {

    /**
     * Overwritten by every onCreateViewHolder call. Each holder keeps its own binding, so this
     * field only refers to the most recently inflated row.
     */
    private lateinit var rvChatLayoutBinding: ChatLayoutBinding

    /**
     * Holds one row. Its view type is fixed when the holder is created, so bind only ever takes
     * the branch for that type.
     */
    class MessageViewHolder(private val binding: ChatLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Set by setupOptionsMenu for incoming and outgoing rows only. Event rows never assign it,
         * so the safe call in the long-press handlers shows nothing for them.
         */
        private var optionsPopupMenu: OptionsPopup? = null

        /**
         * Fills the sub-layout for itemViewType and then wires the click handlers. Every listener
         * is set again on each call, so a recycled holder does not keep callbacks that capture an
         * earlier message.
         */
        @SuppressLint("ClickableViewAccessibility")
        fun bind(
            message: Messages,
            onChatOptionClick: (ChatOption) -> Unit,
            onChatItemClicked: () -> Unit,
            isChatAdmin: Boolean,
            isMessageFromTutor: (String) -> Boolean,
            blockedUserIds: ArrayList<String>,
            childFragmentManager: FragmentManager,
            isTutorView: Boolean
        ) {
            binding.apply {
                // RecyclerView assigns itemViewType from getItemViewType before binding, so it
                // matches the sub-layout made visible in onCreateViewHolder.
                if (itemViewType == MessageType.INCOMING_MESSAGE.ordinal) {
                    layoutMessageReceived.apply {
                        setName(message.name)
                        setMessage(message.message)
                        setTime(message.time)
                        // The label is set in both directions because a reused holder may still
                        // show it from a previous sender.
                        if (message.isSenderATutor) {
                            tvAdminLabel.makeVisible()
                        } else {
                            tvAdminLabel.setGone()
                        }

                        // A non-empty URL loads the photo and lets the callback choose between
                        // photo and initials. Without a URL the name's initials are shown, and
                        // with neither a URL nor a name the avatar views keep their current state.
                        if (message.imageUrl !=null && message.imageUrl.isNotEmpty()){
                            ImageLoader.loadImage(
                                layoutMessageReceived.ivParticipant,
                                message.imageUrl,
                                message.name,
                                object : ImageLoader.AnyImageLoadCallback {
                                    override fun onResult(isImageLoaded: Boolean, name: String) {
                                        setInitialsVisibility(isImageLoaded, name)
                                    }
                                })
                        }else if (message.name.isNotEmpty()){
                            showInitials(message.name)
                        }

                        // Tutor senders get the pin layout; all other senders get the block
                        // layout.
                        setupOptionsMenu(root, onChatOptionClick, message,
                            isMessageFromTutor(message.connectionID), blockedUserIds, childFragmentManager)
                    }
                } else if (itemViewType == MessageType.OUTGOING_MESSAGE.ordinal) {
                    layoutMessageSent.setMessage(message.message)
                    layoutMessageSent.setTime(message.time)
                    setupOptionsMenu(layoutMessageSent.root, onChatOptionClick, message,
                        isMessageFromTutor(message.connectionID), blockedUserIds, childFragmentManager)
                } else if (itemViewType == 93) {
                    layoutEventMessage.apply {
                        setName(message.name)
                        setMessage(message.message)
                        (clEventContainer.background as GradientDrawable).setColor(
                            ContextCompat.getColor(
                                binding.root.context,
                                R.color.colorLightGreen
                            )
                        )
                        // The info button is shown unless the participant is both connected and allowed
                        if (!(CallManager.getConnectionMap().containsKey(message.connectionID) && message.isAllowed)) {
                            // Here the info button opens a timed popup, while the else branch
                            // greys the row and hides the button.
                            ivInfo.visibility = View.VISIBLE
                            ivInfo.setOnClickListener { view ->
                                showInfoPopup(view)
                            }
                        } else {
                            ivInfo.visibility = View.GONE
                            styleAsBlocked()
                        }

                        // A fresh GestureDetector is built on each bind, which ties double taps to
                        // this row's current message and replaces any touch listener left from an
                        // earlier bind.
                        clEventContainer.setOnTouchListener(object : View.OnTouchListener {
                            private val gestureDetector = GestureDetector(
                                binding.root.context,
                                DoubleTapListener(message, this@MessageViewHolder, binding)
                            )

                            override fun onTouch(v: View, event: MotionEvent): Boolean {
                                // Every touch event on the container goes to the detector, which
                                // needs the whole sequence to recognise two taps as a double tap.
                                return gestureDetector.onTouchEvent(event)
                            }
                        })

                    }
                } else if (itemViewType == MessageType.JOINED.ordinal) {
                    // Joined rows are coloured sky blue and left rows light red. Both reuse the
                    // event layout with no touch handling.
                    layoutEventMessage.apply {
                        setName(message.name)
                        setMessage(message.message)
                        (clEventContainer.background as GradientDrawable).setColor(
                            ContextCompat.getColor(
                                binding.root.context,
                                R.color.colorLightSkyBlue
                            )
                        )
                    }
                } else if (itemViewType == MessageType.LEFT.ordinal) {
                    layoutEventMessage.apply {
                        setName(message.name)
                        setMessage(message.message)
                        (clEventContainer.background as GradientDrawable).setColor(
                            ContextCompat.getColor(
                                binding.root.context,
                                R.color.colorLightRed
                            )
                        )
                    }
                } else if (itemViewType == 98) {
                    layoutEventMessage.apply {
                        setMessage(message.message)
                        // For code 98 the colour follows message.isAllowed: light red when it is
                        // false, sky blue when it is true.
                        if (message.isAllowed.not()) {
                            (clEventContainer.background as GradientDrawable).setColor(
                                ContextCompat.getColor(
                                    binding.root.context,
                                    R.color.colorLightRed
                                )
                            )
                        } else {
                            (clEventContainer.background as GradientDrawable).setColor(
                                ContextCompat.getColor(
                                    binding.root.context,
                                    R.color.colorLightSkyBlue
                                )
                            )
                        }
                    }
                }

                // Long presses open the options menu only for admins outside tutor view. The
                // received card turns the highlight grey until the popup's onDismiss restores its
                // colour.
                if (isChatAdmin && !isTutorView) {
                    layoutMessageSent.clMessageContainer.setOnLongClickListener {
                        optionsPopupMenu?.showPopup()
                        true
                    }

                    layoutMessageReceived.clMessageContainer.setOnLongClickListener {
                        optionsPopupMenu?.showPopup()
                        layoutMessageReceived.cvMessage.setCardBackgroundColor(
                            ContextCompat.getColor(
                                root.context,
                                R.color.color_E0E0E0
                            )
                        )
                        true
                    }
                }
                // Plain taps on the row or on either message container all call onChatItemClicked,
                // so the host gets the same signal wherever the user taps.
                root.setOnClickListener {
                    onChatItemClicked()
                }
                layoutMessageSent.clMessageContainer.setOnClickListener {
                    onChatItemClicked()
                }
                layoutMessageReceived.clMessageContainer.setOnClickListener {
                    onChatItemClicked()
                }
            }
        }


        /**
         * Builds a new OptionsPopup on each bind and stores it in optionsPopupMenu. Chosen options
         * become ChatOption values for the host, and the block label is set from the blocked list
         * as it stands at bind time.
         */
        private fun setupOptionsMenu(
            view: View,
            onChatOptionClick: (ChatOption) -> Unit,
            message: Messages,
            isPinMessage: Boolean,
            blockedUserIds: ArrayList<String>,
            childFragmentManager: FragmentManager
        ) {
            val layoutId: Int = if (isPinMessage) {
                R.layout.popup_layout_pin_message
            } else {
                R.layout.popup_layout_block_user
            }
            val optionsMenu = OptionsPopup(layoutId, view, object : OptionsPopup.OptionClickListener {
                override fun onOptionClick(id: Int) {
                    when (id) {
                        R.id.tvBlockUser -> {
                            // Blocking waits for confirmation. Only the positive button sends
                            // BlockUser with the sender's connectionID, and both buttons dismiss
                            // the dialog.
                            val confirmDialog: ConfirmDialog = ConfirmDialog.newInstance(itemView.context?.getString(R.string.no_cancel),
                                itemView.context?.getString(R.string.yes_block_delete),
                                itemView.context?.getString(R.string.are_you_sure_want_to_block_user),
                                itemView.context?.getString(R.string.blocked_user_description))
                            confirmDialog.setDialogListener(object : ConfirmDialog.DialogListener {
                                override fun onPositiveClick() {
                                    onChatOptionClick.invoke(ChatOption.BlockUser(message.connectionID))
                                    confirmDialog.dismiss()
                                }

                                override fun onNegativeClick() {
                                    confirmDialog.dismiss()
                                }
                            })
                            // The dialog is shown through the fragment manager passed from the
                            // host, tagged with the same string used for its positive button.
                            confirmDialog.show(childFragmentManager,
                                itemView.context?.getString(R.string.yes_block_delete))
                        }

                        R.id.tvPinMessage -> {
                            // Pinning first records an analytics event with no properties, then
                            // passes the message text on as PinMessage.
                            AnalyticsTracker.trackEvent("pin_chat_click",
                                hashMapOf<String, Any>(),
                                itemView.context)
                            onChatOptionClick.invoke(
                                ChatOption.PinMessage(message.message)
                            )
                        }
                    }
                }

                // Restores the received card colour that the long-press handler changed to the
                // highlight grey.
                override fun onDismiss() {
                    binding.layoutMessageReceived.cvMessage.setCardBackgroundColor(ContextCompat.getColor(binding.root.context,
                        R.color.color_F7F7F7))
                }

            })
            optionsPopupMenu = optionsMenu

            // The label reads unblock when the sender's connectionID is already in blockedUserIds;
            // for example, blocked [c1] with sender c1 gives menu_unblock_user. If the lookup
            // yields anything other than a TextView, including null, the label is left alone.
            optionsMenu.findOptionView(R.id.tvBlockUser).let {
                if (it is TextView) {
                    it.text = if (blockedUserIds.any { connectionId -> connectionId == message.connectionID }
                    ) {
                        itemView.context.getString(R.string.menu_unblock_user)
                    } else {
                        itemView.context.getString(R.string.menu_block_user)
                    }
                }
            }
        }

        /**
         * Called from the image loader callback. A failed load falls back to initials; a
         * successful one shows the photo and hides the initials.
         */
        private fun setInitialsVisibility(
            showImage: Boolean,
            name: String
        ) {
            if (!showImage) {
                showInitials(name)
            } else {
                binding.layoutMessageReceived.ivParticipant.makeVisible()
                binding.layoutMessageReceived.tvParticipantInitials.setGone()
            }
        }

        private fun showInitials(name: String) {
            // INVISIBLE keeps the image view's space in the layout while the initials are shown.
            binding.layoutMessageReceived.ivParticipant.visibility = View.INVISIBLE
            binding.layoutMessageReceived.tvParticipantInitials.makeVisible()
            binding.layoutMessageReceived.tvParticipantInitials.text = AccessModes.getInstance().getInitials(name)
        }

        private fun dismissPopup(popupWindow: PopupWindow) {
            popupWindow.dismiss()
        }

        /**
         * Shows the info layout as a focusable popup. Its top-left corner is placed at the info
         * button's left edge and bottom edge on screen; for example, a 40 px tall button at (100,
         * 500) puts the popup at (100, 540).
         */
        private fun showInfoPopup(view: View) {
            val popupView =
                View.inflate(binding.root.context, R.layout.pop_up_window_info, null)
            val popupWindow =
                PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

            // Get the screen position of the info button
            val location = getScreenRect(binding.layoutEventMessage.ivInfo)

            popupWindow.showAtLocation(
                binding.layoutEventMessage.ivInfo,
                Gravity.START or Gravity.TOP,
                location.left,
                location.bottom
            )

            // Automatically dismiss the popup after 3 seconds
            Handler(Looper.getMainLooper()).postDelayed({
                dismissPopup(popupWindow)
            }, 3000)
        }

        /**
         * Returns the view's bounds in screen coordinates. A null view gives an empty Rect at 0,0.
         * If getLocationOnScreen throws NullPointerException, the rect keeps the view's width and
         * height but starts at 0,0.
         */
        private fun getScreenRect(view: View?): Rect {
            val location = IntArray(2)
            val rect = Rect()

            view?.apply {
                try {
                    getLocationOnScreen(location)
                }catch (e: NullPointerException){
                }
                rect.left = location[0]
                rect.top = location[1]
                rect.right = rect.left + width
                rect.bottom = rect.top + height
            }
            return rect
        }

        /**
         * Public so that DoubleTapListener can call it. It greys the event container, darkens both
         * texts and hides the info button. It runs in bind for participants who are connected and
         * allowed, and again right after allowConnection.
         */
        fun styleAsBlocked() {
            (binding.layoutEventMessage.clEventContainer.background as GradientDrawable).setColor(
                ContextCompat.getColor(binding.root.context, R.color.colorLightGray)
            )
            binding.layoutEventMessage.tvName.setTextColor(
                binding.root.context.resources.getColor(R.color.colorPrimaryDark)
            )
            binding.layoutEventMessage.tvMessage.setTextColor(
                binding.root.context.resources.getColor(R.color.colorPrimaryDark)
            )
            binding.layoutEventMessage.ivInfo.visibility = View.GONE
        }

        /**
         * Keeps the message captured at bind time, so a double tap acts on the message that was
         * bound when the touch listener was created.
         */
        private class DoubleTapListener(
            private val message: Messages,
            private val holder: MessageViewHolder,
            private val binding: ChatLayoutBinding
        ) : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                // Only rows whose message is not yet allowed react. CallManager decides whether
                // another connection can be allowed; if it cannot, a long toast warns the user
                // instead.
                if ((message.isAllowed.not())) {
                    if (CallManager.getInstance().canAllowConnection()) {
                        CallManager.getInstance().allowConnection(message.connectionID)
                        holder.styleAsBlocked()
                    } else {
                        Toast.makeText(
                            binding.root.context,
                            binding.root.context.getString(R.string.call_on_progress_one_participant_warning),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                // The base SimpleOnGestureListener returns false here, so the double tap is not
                // reported as consumed.
                return super.onDoubleTap(e)
            }
        }

    }

    /**
     * Each known code is returned unchanged and also stored in lastViewType. An unknown
     * messageType yields -1, which matches no branch in onCreateViewHolder or bind and leaves
     * lastViewType untouched.
     */
    override fun getItemViewType(position: Int): Int {
        // Raw type codes 93 and 98 are rendered with the event layout
        return when (messages[position].messageType) {
            MessageType.INCOMING_MESSAGE.ordinal -> {
                lastViewType = MessageType.INCOMING_MESSAGE.ordinal
                MessageType.INCOMING_MESSAGE.ordinal
            }

            MessageType.OUTGOING_MESSAGE.ordinal -> {
                lastViewType = MessageType.OUTGOING_MESSAGE.ordinal
                MessageType.OUTGOING_MESSAGE.ordinal
            }

            93 -> {
                lastViewType = 93
                93
            }

            MessageType.JOINED.ordinal -> {
                lastViewType = MessageType.JOINED.ordinal
                MessageType.JOINED.ordinal
            }

            MessageType.LEFT.ordinal -> {
                lastViewType = MessageType.LEFT.ordinal
                MessageType.LEFT.ordinal
            }

            98 -> {
                lastViewType = 98
                98
            }
            else -> -1
        }
    }

    override fun getItemCount(): Int = messages.size

    /**
     * Passes the adapter-wide flags and callbacks on every bind, since the holder stores none of
     * them as fields.
     */
    override fun onBindViewHolder(
        holder: ChatAdapter.MessageViewHolder,
        position: Int
    ) {
        holder.bind(
            messages[position],
            onChatOptionClick,
            onChatItemClicked,
            isChatAdmin,
            isMessageFromTutor,
            blockedUserIds,
            childFragmentManager,
            isTutorView
        )
    }

    /**
     * Inflates a full ChatLayoutBinding for every row and reveals only the sub-layout for
     * viewType. For example, JOINED reveals layoutEventMessage, while -1 changes no visibility at
     * all.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatAdapter.MessageViewHolder {
        rvChatLayoutBinding = ChatLayoutBinding.inflate(
            LayoutInflater.from(
                parent.context
            ),
            parent, false
        )

        when (viewType) {
            MessageType.INCOMING_MESSAGE.ordinal -> rvChatLayoutBinding.layoutMessageReceived.root.visibility =
                View.VISIBLE

            MessageType.OUTGOING_MESSAGE.ordinal -> rvChatLayoutBinding.layoutMessageSent.root.visibility =
                View.VISIBLE

            93, MessageType.JOINED.ordinal, MessageType.LEFT.ordinal, 98 -> rvChatLayoutBinding.layoutEventMessage.root.visibility =
                View.VISIBLE
        }
        return MessageViewHolder(rvChatLayoutBinding)
    }

    /**
     * Ids follow position, so after updateBlockedUsers removes rows, the same id can name a
     * different message.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * This mutates blockedUserIds, which is the same list passed to the constructor, and it also
     * mutates messages. A message is dropped when its connectionID equals a blocked id. An
     * empty list clears the blocked ids and removes no messages.
     */
    fun updateBlockedUsers(blockedUsers: ArrayList<String>) {
        // If blockedUsers is the very list held as blockedUserIds, clear empties it first and
        // nothing is added back.
        blockedUserIds.clear()
        blockedUserIds.addAll(blockedUsers)
        // Each blocked id removes every message from that connection. For example, messages from
        // c1, c2 and c1 with blocked [c1] leave only the c2 message; a duplicate id simply finds
        // nothing on its later pass.
        blockedUserIds.forEach { connectionId ->
            messages.removeAll { message -> message.connectionID == connectionId }
        }
        // Removals can fall anywhere in the list, so the whole data set is refreshed.
        notifyDataSetChanged()
    }

    /**
     * lastViewType lives in the companion object, so it is shared by every ChatAdapter instance.
     * It reflects the latest getItemViewType call on any of them, which RecyclerView may make for
     * any position, and it starts as INCOMING_MESSAGE.
     */
    companion object {
        private var lastViewType = MessageType.INCOMING_MESSAGE.ordinal

        fun getLastViewType(): Int {
            return lastViewType
        }
    }
}

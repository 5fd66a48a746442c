/*
 * Wraps one chat row whose layout holds three alternative sub-layouts: a message received, a
 * message sent and an event notice. Each sub-binding is built on its own included root, so ids the
 * three share, such as tv_message and tv_time, resolve inside that sub-layout and not to the first
 * match in the row. The set methods write straight to the text views, and a null text leaves the
 * view empty.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import co.rios.vmkev.R

/**
 * Hand-written binding of layout rv_chat_layout: the received, sent and event sub-layouts, each with
 * the views the code reads and its variables (name, message, time) shown in its text views.
 */
class ChatLayoutBinding private constructor(val root: View) {

    class ReceivedBinding(val root: View) {
        val clMessageContainer: View = root.findViewById(R.id.cl_message_container)
        val cvMessage: CardView = root.findViewById(R.id.cv_message)
        val ivParticipant: ImageView = root.findViewById(R.id.iv_participant)
        val tvParticipantInitials: TextView = root.findViewById(R.id.tv_participant_initials)
        val tvAdminLabel: TextView = root.findViewById(R.id.tv_admin_label)
        val tvName: TextView = root.findViewById(R.id.tv_name)
        val tvMessage: TextView = root.findViewById(R.id.tv_message)
        val tvTime: TextView = root.findViewById(R.id.tv_time)

        fun setName(name: String?) { tvName.text = name }
        fun setMessage(message: String?) { tvMessage.text = message }
        fun setTime(time: String?) { tvTime.text = time }
    }

    class SentBinding(val root: View) {
        val clMessageContainer: View = root.findViewById(R.id.cl_message_container)
        val tvMessage: TextView = root.findViewById(R.id.tv_message)
        val tvTime: TextView = root.findViewById(R.id.tv_time)

        fun setMessage(message: String?) { tvMessage.text = message }
        fun setTime(time: String?) { tvTime.text = time }
    }

    class EventBinding(val root: View) {
        val clEventContainer: View = root.findViewById(R.id.cl_event_container)
        val ivInfo: ImageView = root.findViewById(R.id.iv_info)
        val tvName: TextView = root.findViewById(R.id.tv_name)
        val tvMessage: TextView = root.findViewById(R.id.tv_message)

        fun setName(name: String?) { tvName.text = name }
        fun setMessage(message: String?) { tvMessage.text = message }
    }

    /**
     * All three sub-layouts are looked up at construction, so every row layout must contain all
     * three ids or building the binding throws.
     */
    val layoutMessageReceived = ReceivedBinding(root.findViewById(R.id.layout_message_received))
    val layoutMessageSent = SentBinding(root.findViewById(R.id.layout_message_sent))
    val layoutEventMessage = EventBinding(root.findViewById(R.id.layout_event_message))

    companion object {
        @JvmStatic
        fun bind(view: View) = ChatLayoutBinding(view)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ChatLayoutBinding {
            // Inflating with attach false makes inflate return the new row itself, so root is the
            // row and not the parent; the parent still supplies the layout params.
            val view = inflater.inflate(R.layout.rv_chat_layout, parent, false)
            // Attaching is done by hand after inflation, and only when it was asked for and a
            // parent exists.
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }
    }
}

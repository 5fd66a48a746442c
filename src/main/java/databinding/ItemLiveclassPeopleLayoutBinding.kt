/*
 * Binds one participant row of the live-class people list. Besides its views, it holds two layout
 * variables: setting participantName also writes the text to the name view, while participantImage
 * is only stored. Both bind and inflate yield a binding whose root is the row itself.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.rios.vmkev.R

/** Hand-written binding of layout item_liveclass_people_layout: one field per view the code reads. */
class ItemLiveclassPeopleLayoutBinding private constructor(val root: View) {
    val flHandRaisedContainer: android.widget.FrameLayout = root.findViewById(R.id.fl_hand_raised_container)
    val ivParticipantPic: android.widget.ImageView = root.findViewById(R.id.iv_participant_pic)
    val tvParticipantInitials: android.widget.TextView = root.findViewById(R.id.tv_participant_initials)
    val ivStudentsActivitySymbol: android.widget.ImageView = root.findViewById(R.id.iv_students_activity_symbol)
    val tvParticipantName: android.widget.TextView = root.findViewById(R.id.tv_participant_name)
    val tvAdminLabel: android.widget.TextView = root.findViewById(R.id.tv_admin_label)
    val ivBlockedStatus: android.widget.ImageView = root.findViewById(R.id.iv_blocked_status)
    val ivHandRaiseAcceptReject: android.widget.ImageView = root.findViewById(R.id.iv_hand_raise_accept_reject)
    val ivHandRaiseReject: android.widget.ImageView = root.findViewById(R.id.iv_hand_raise_reject)
    val ivMenuOptions: android.widget.ImageView = root.findViewById(R.id.iv_menu_options)

    /** The layout's variables: the name is shown, the picture's URL kept. */
    var participantName: String? = null
        set(value) {
            field = value
            tvParticipantName.text = value
        }
    var participantImage: String? = null

    companion object {
        /**
         * Wraps a view that has already been inflated, such as a recycled row, without inflating
         * again.
         */
        @JvmStatic
        fun bind(view: View) = ItemLiveclassPeopleLayoutBinding(view)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemLiveclassPeopleLayoutBinding {
            // The view is always inflated unattached and then added by hand. This keeps root equal
            // to the row, whatever attachToParent says. When attachToParent is true but parent is
            // null, the view is simply not added.
            val view = inflater.inflate(R.layout.item_liveclass_people_layout, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }
    }
}

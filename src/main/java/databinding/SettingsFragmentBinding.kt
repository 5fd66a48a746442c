/*
 * Binds the in-call settings screen: the chat, hand-raise and sound switches, the camera and
 * microphone pickers, and the leave button. It also keeps two layout variables. Both bind and
 * inflate construct it with the inflated view itself as root, so all lookups stay inside the
 * settings layout. Storing the variables updates no view, so any state coming from the view model
 * has to be applied by the code that sets it.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.rios.vmkev.R

/** Hand-written binding of layout settings_fragment: one field per view the code reads. */
class SettingsFragmentBinding private constructor(val root: View) {
    /**
     * Some ids are camelCase, like switchRepliesChat, and others use underscores, like
     * switch_private_chat. Each R.id name must match the layout exactly as written.
     */
    val switchRepliesChat: androidx.appcompat.widget.SwitchCompat = root.findViewById(R.id.switchRepliesChat)
    val tvRepliesChat: android.widget.TextView = root.findViewById(R.id.tv_replies_chat)
    val viewBorder: android.view.View = root.findViewById(R.id.view_border)
    val tvPrivateChat: android.widget.TextView = root.findViewById(R.id.tv_private_chat)
    val switchPrivateChat: androidx.appcompat.widget.SwitchCompat = root.findViewById(R.id.switch_private_chat)
    val tvPrivateChatDescription: android.widget.TextView = root.findViewById(R.id.tv_private_chat_description)
    val viewBorder1: android.view.View = root.findViewById(R.id.view_border1)
    /**
     * The hand-raise request row is a LinearLayout, so its title and switch can be shown or hidden
     * together through this one field.
     */
    val groupRaiseHandRequest: android.widget.LinearLayout = root.findViewById(R.id.group_raise_hand_request)
    val tvHandRaiseRequest: android.widget.TextView = root.findViewById(R.id.tv_hand_raise_request)
    val switchHandRaiseRequest: androidx.appcompat.widget.SwitchCompat = root.findViewById(R.id.switchHandRaiseRequest)
    val tvNotificationSound: android.widget.TextView = root.findViewById(R.id.tv_notification_sound)
    val switchNotificationSound: androidx.appcompat.widget.SwitchCompat = root.findViewById(R.id.switchNotificationSound)
    val tvToggleSound: android.widget.TextView = root.findViewById(R.id.tv_toggle_sound)
    val switchHandRaisedSound: androidx.appcompat.widget.SwitchCompat = root.findViewById(R.id.switch_hand_raised_sound)
    val toggleAudioVideo: android.widget.ImageView = root.findViewById(R.id.toggle_audio_video)
    val grpVideoAudio: android.widget.LinearLayout = root.findViewById(R.id.grp_video_audio)
    /**
     * The camera and microphone choices are Spinners. Their entries come from whatever adapter the
     * caller sets; this binding gives them none.
     */
    val cameraDevices: android.widget.Spinner = root.findViewById(R.id.camera_devices)
    val micDevices: android.widget.Spinner = root.findViewById(R.id.mic_devices)
    val btnLeave: android.widget.Button = root.findViewById(R.id.btn_leave)

    /** The layout's variables. */
    var settingsViewModel: livesession.SettingsViewModel? = null
    var lifecycleOwner: androidx.lifecycle.LifecycleOwner? = null

    companion object {
        @JvmStatic
        fun bind(view: View) = SettingsFragmentBinding(view)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SettingsFragmentBinding {
            // The view is inflated without attaching and then added only when asked, so root stays
            // the settings layout itself.
            val view = inflater.inflate(R.layout.settings_fragment, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }
    }
}

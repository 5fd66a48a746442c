/*
 * Runs the settings panel for a live session. It reads its flags from the argument bundle built by
 * newInstance and fills its switches from the activity-scoped LiveSessionViewModel. Each switch
 * click becomes view-model updates, broadcasts, event-bus posts and analytics events. Arguments
 * are read in onAttach and view models are fetched in onCreate. onCreateView then inflates the
 * binding and wires the switches, the metadata observer, the spinners and the helpers, in that
 * order, because each step reads state set earlier. Chat toggling follows one of two paths
 * depending on isHms, and hybrid mode hides several rows and mirrors the chat switch into
 * CallManager.
 */
package app.liveroom

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.analytics.AnalyticsTracker
import call.CallManager
import chat.ChatSettings
import co.classplus.app.data.model.hms.HMSMetaDataValues
import co.rios.vmkev.R
import databinding.SettingsFragmentBinding
import events.ChatDisabledEvent
import events.ChatEnabledEvent
import app.extensions.makeVisible
import app.extensions.setGone
import app.extensions.zeroToFlag
import java.util.HashMap
import app.livesession.viewmodel.LiveSessionViewModel
import livesession.SettingsViewModel
import app.constants.logDebug
import permissions.Permission
import tracking.SessionTracker

class SettingsFragment : Fragment(), View.OnClickListener {
    var isChatAllowed = true
    var isHandRaisedSoundAllowed = true
    var isRaiseHandRequestAllowed = true
    var isFromAgora: Boolean = false
    var isHms: Boolean = false
    var isHandRaiseEnabled: Boolean = false
    private lateinit var permission: Permission
    private lateinit var sessionTracker: SessionTracker
    private lateinit var handler: Handler
    /**
     * Holds -1 only until onAttach, which replaces it with the bundle value or 0; spinner
     * selections later overwrite it with 1 or 0.
     */
    private var cameraType = -1
    var isHybridMode = false

    private lateinit var binding: SettingsFragmentBinding
    private lateinit var settingsViewModel: SettingsViewModel
    private lateinit var liveSessionViewModel: LiveSessionViewModel
    /**
     * Created on first access, which happens in initHelpers when it is handed to Permission.
     */
    private val chatStateHolderLazy by lazy {
        ChatStateHolder(this)
    }

    companion object {
        /**
         * Lives in the companion object, so there is one value for the whole process, shared by
         * every instance and kept across fragment recreation; it is read and written only through
         * the two functions below.
         */
        private var isPrivateChatAllowed = true
        /**
         * Packs every flag under the string key that onAttach reads back. The hms flag goes under
         * "isHMS" and hand raise under "isHandraiseEnable", so a key renamed on only one side
         * reads back as false.
         */
        fun newInstance(
            isChatAllowed:Boolean,
            isHandRaisedSoundAllowed:Boolean,
            isRaiseHandRequestAllowed:Boolean,
            isFromAgora:Boolean,
            isHms: Boolean,
            isHandraiseEnable:Boolean,
            camera: Int,
            isHybridMode: Boolean
        ): SettingsFragment {
            val args = Bundle()
            val fragment = SettingsFragment()
            args.putBoolean("isHandRaisedSoundAllowed",isHandRaisedSoundAllowed)
            args.putBoolean("isChatAllowed",isChatAllowed)
            args.putBoolean("isRaiseHandRequestAllowed",isRaiseHandRequestAllowed)
            args.putBoolean("isFromAgora",isFromAgora)
            args.putBoolean("isHMS",isHms)
            args.putBoolean("isHandraiseEnable",isHandraiseEnable)
            args.putInt("PARAM_CAMERA_TYPE", camera)
            args.putBoolean("isHybridMode", isHybridMode)
            fragment.arguments = args
            return fragment
        }

        fun setPrivateChatAllowed(allowed:Boolean){
            isPrivateChatAllowed = allowed
        }

        fun isPrivateChatAllowed() = isPrivateChatAllowed
    }



    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Bundle.getBoolean returns false for a missing key, so a bundle lacking a key turns that
        // flag off; the true defaults above survive only when arguments is null.
        arguments?.let { isHandRaisedSoundAllowed = it.getBoolean("isHandRaisedSoundAllowed") }
        arguments?.let { isChatAllowed = it.getBoolean("isChatAllowed") }
        arguments?.let { isRaiseHandRequestAllowed = it.getBoolean("isRaiseHandRequestAllowed") }
        arguments?.let { isFromAgora = it.getBoolean("isFromAgora") }
        arguments?.let { isHms = it.getBoolean("isHMS") }
        arguments?.let { isHandRaiseEnabled = it.getBoolean("isHandraiseEnable") }
        // Null arguments and a missing key both give 0 here.
        cameraType = arguments?.getInt("PARAM_CAMERA_TYPE") ?: 0
        arguments?.let { isHybridMode = it.getBoolean("isHybridMode") }
    }

    override fun onClick(v: View?) {
        // One listener serves several switches. Each branch reads the switch's isChecked, which
        // already holds the new state when a CompoundButton delivers the click.
        when (v!!.id) {
            R.id.switchNotificationSound -> {
                // Notification sound only takes effect while hand-raise requests are on. Otherwise
                // the click is undone by forcing the switch back off, and nothing is sent or
                // tracked.
                if (binding.switchHandRaiseRequest.isChecked) {
                    if (binding.switchNotificationSound.isChecked) {
                        binding.tvToggleSound.text = resources.getString(R.string.toggle_to_turn_off_notification_sound)
                    } else {
                        binding.tvToggleSound.text = resources.getString(R.string.toggle_to_turn_on_notification_sound)
                    }
                    liveSessionViewModel.setNotificationSoundEnabled(binding.switchNotificationSound.isChecked)
                    val properties: HashMap<String,Any> = hashMapOf("status" to binding.switchNotificationSound.isChecked)
                    AnalyticsTracker.trackEvent("live_class_notification_sound", properties, requireContext())
                } else {
                    binding.switchNotificationSound.isChecked = false
                }
            }
            R.id.switchHandRaiseRequest->{
                // Stores the new value, broadcasts it through sendHandRaiseUpdate, then logs the
                // status to analytics.
                liveSessionViewModel.setHandRaiseRequestAllowed(binding.switchHandRaiseRequest.isChecked)
                liveSessionViewModel.sendHandRaiseUpdate(binding.switchHandRaiseRequest.isChecked)
                val properties: HashMap<String,Any> = hashMapOf("status" to binding.switchHandRaiseRequest.isChecked)
                AnalyticsTracker.trackEvent("live_class_hand_raise", properties, requireContext())
            }
            R.id.switchRepliesChat->{
                // With isHms, the new chat state goes out through the view model and ChatSettings,
                // and the event bus is told so other listeners can react.
                if(isHms){
                    val isSwitchChecked = binding.switchRepliesChat.isChecked
                    liveSessionViewModel.sendChatUpdate(isSwitchChecked)
                    ChatSettings.setChatEnabled(isSwitchChecked)
                    if(isSwitchChecked){
                        binding.tvRepliesChat.text = resources.getString(R.string.turn_off_chat_description)
                        CallManager.getInstance().getEventBus().post(ChatEnabledEvent())
                        // Turning chat on also tries to turn private chat on, but not while the
                        // waiting room is enabled, because bindSettings locks the switch there.
                        if(!liveSessionViewModel.isWaitingRoomEnabled()){
                            enablePrivateChat()
                        }
                    }else{
                        binding.tvRepliesChat.text = resources.getString(R.string.turn_on_chat_description)
                        CallManager.getInstance().getEventBus().post(ChatDisabledEvent())
                        // Turning chat off clears private chat too. If it was on, the switch, the
                        // view-model state and the broadcast are all set to false, and the change
                        // is tracked under the same event name that enablePrivateChat uses.
                        if (!liveSessionViewModel.isWaitingRoomEnabled()) {
                            liveSessionViewModel.setPrivateChat(liveSessionViewModel.isPrivateChatEnabled())
                            if (liveSessionViewModel.isPrivateChatEnabled()) {
                                binding.switchPrivateChat.isChecked = false
                                liveSessionViewModel.setPrivateChat(false)
                                liveSessionViewModel.sendPrivateChatUpdate(false)
                                val properties: HashMap<String,Any> = hashMapOf("status" to false)
                                AnalyticsTracker.trackEvent("live_class_private_chat", properties, requireContext())
                            }
                        }
                    }
                } else {
                     // Without HMS, the state is pushed as a CallManager permission update
                     // carrying a localized message, followed by the matching event.
                     if (binding.switchRepliesChat.isChecked) {
                         binding.tvRepliesChat.text = resources.getString(R.string.turn_off_chat_description)
                         CallManager.getInstance().updatePermission(true, 98, resources.getString(R.string.chat_enabled))
                         CallManager.getInstance().getEventBus().post(ChatEnabledEvent())
                     } else {
                         binding.tvRepliesChat.text = resources.getString(R.string.turn_on_chat_description)
                         CallManager.getInstance().updatePermission(false, 98, resources.getString(R.string.chat_disabled))
                         CallManager.getInstance().getEventBus().post(ChatDisabledEvent())
                     }
                }

                // Runs after either path, so hybrid sessions get the chat state in CallManager
                // whichever transport sent it.
                if(isHybridMode){
                    CallManager.getInstance().setHybridChatEnabled(binding.switchRepliesChat.isChecked)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both view models must exist before onCreateView, which binds settingsViewModel into the
        // layout and reads liveSessionViewModel while filling the switches.
        settingsViewModel = ViewModelProvider(requireActivity()).get(SettingsViewModel::class.java)
        // Both view models are scoped to the activity, so this fragment shares their state with the
        // activity's other fragments; the settings it shows are read from the live session's in
        // every room.
        liveSessionViewModel = ViewModelProvider(requireActivity()).get(LiveSessionViewModel::class.java)

    }

    /**
     * Attached only when the waiting room is off. It stores the switch state, logs it under a
     * different event name from the chat-off and enablePrivateChat paths, then broadcasts it.
     */
    private fun onPrivateChatToggled(view: View) {
        val isPrivateChatEnabled = binding.switchPrivateChat.isChecked
        liveSessionViewModel.setPrivateChat(isPrivateChatEnabled)
        val properties: HashMap<String,Any> = hashMapOf("private_chat_status" to isPrivateChatEnabled)
        AnalyticsTracker.trackEvent("private_chat_click", properties, requireContext())
        liveSessionViewModel.sendPrivateChatUpdate(isPrivateChatEnabled)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Setting lifecycleOwner lets LiveData bound in the layout update for as long as this
        // fragment is alive.
        binding = SettingsFragmentBinding.inflate(inflater, container, false).apply {
            this.settingsViewModel = this@SettingsFragment.settingsViewModel
            this.lifecycleOwner = this@SettingsFragment
        }
        // binding must be set before these calls because each writes to its views; initHelpers
        // runs last, so permission stays uninitialized until the view exists.
        bindSettings()
        observeHmsMetaData()
        setupSpinners()
        initHelpers()

        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // The isInitialized guard avoids an UninitializedPropertyAccessException if the fragment
        // pauses or resumes before initHelpers has run.
        if(::permission.isInitialized) permission.stop()
    }


    override fun onResume() {
        super.onResume()
        if(::permission.isInitialized)permission.start()
    }


    private fun bindSettings() {

        // The sound switch and the chat description come from the bundle flags, while the
        // hand-raise, chat and notification switches come from the view model, so the two sources
        // can disagree.
        binding.switchHandRaisedSound.isChecked = isHandRaisedSoundAllowed
        if(isChatAllowed){
            binding.tvRepliesChat.text = resources.getString(R.string.turn_off_chat_description)
        }else{
            binding.tvRepliesChat.text = resources.getString(R.string.turn_on_chat_description)
        }


        binding.switchHandRaisedSound.setOnClickListener(this)
        binding.switchRepliesChat.setOnClickListener(this)
        binding.switchHandRaiseRequest.setOnClickListener(this)
        binding.switchNotificationSound.setOnClickListener(this)
        // These states are set after the click listeners are attached. Setting isChecked in code
        // does not fire an OnClickListener, so nothing is sent or tracked.
        binding.switchHandRaiseRequest.isChecked = liveSessionViewModel.getSettingsObj().hr
        binding.switchRepliesChat.isChecked = liveSessionViewModel.getSettingsObj().chat
        if(isRaiseHandRequestAllowed){
            binding.groupRaiseHandRequest.makeVisible()
        }else{
            binding.groupRaiseHandRequest.setGone()
        }
        binding.switchNotificationSound.isChecked = liveSessionViewModel.isNotificationSoundEnabled()
        if (binding.switchNotificationSound.isChecked) {
            binding.tvToggleSound.text = resources.getString(R.string.toggle_to_turn_off_notification_sound)
        } else {
            binding.tvToggleSound.text = resources.getString(R.string.toggle_to_turn_on_notification_sound)
        }

        // Private chat
        binding.switchPrivateChat.isChecked = liveSessionViewModel.isPrivateChatEnabled()
        // Unlike the click listener, this one fires on programmatic changes too, such as those
        // from the metadata observer and showPrivateChatLocked, but it only logs.
        binding.switchPrivateChat.setOnCheckedChangeListener { buttonView, isChecked ->
            logDebug("SettingsFragment", "switchPrivateChat checked to: $isChecked")

        }

        // In a waiting room the switch shows as on with the locked description, is disabled, and
        // gets no click listener, so onPrivateChatToggled cannot run.
        if (liveSessionViewModel.isWaitingRoomEnabled()) {
            showPrivateChatLocked()
            binding.switchPrivateChat.isEnabled = false
        } else {
            binding.switchPrivateChat.isEnabled = true
            binding.switchPrivateChat.setOnClickListener { onPrivateChatToggled(it) }
        }

        binding.switchNotificationSound.isChecked = liveSessionViewModel.isNotificationSoundEnabled()

        //Leave Button

        binding.btnLeave.setOnClickListener { onLeaveClicked(it) }

        // Hybrid mode hides the private chat, hand-raise request and notification sound rows.
        // Their listeners stay attached, but gone views cannot be clicked.
        if(isHybridMode) {
            binding.tvPrivateChat.setGone()
            binding.tvPrivateChatDescription.setGone()
            binding.switchPrivateChat.setGone()
            binding.viewBorder.setGone()
            binding.tvHandRaiseRequest.setGone()
            binding.tvNotificationSound.setGone()
            binding.tvToggleSound.setGone()
            binding.viewBorder1.setGone()
            binding.switchNotificationSound.setGone()
            binding.switchHandRaiseRequest.setGone()
        }

    }

    private fun onLeaveClicked(view: View) {
        // leaveClass runs first; the settings panel is then hidden through the view model only if
        // the fragment is still added.
        liveSessionViewModel.leaveClass("SettingsFragment")
        if(isAdded){
            liveSessionViewModel.showSettings(false)
        }
    }

    /**
     * Starts true, so the first click on the toggle collapses the audio/video group and rotates
     * the arrow 180 degrees; the next click restores both.
     */
    private var isExpandedSettingForHms =true

    private fun onVideoAudioToggle(view: View) {
        if(isExpandedSettingForHms) {
            isExpandedSettingForHms=false
            binding.toggleAudioVideo.rotation = 180F
            binding.grpVideoAudio.setGone()
        } else {
            binding.toggleAudioVideo.rotation = 0F
            isExpandedSettingForHms=true
            binding.grpVideoAudio.makeVisible()
        }

    }


    private fun observeHmsMetaData() {
        // Observed with viewLifecycleOwner, so the observer is dropped when the view is destroyed.
        // Each emission overwrites the private chat switch with pc, which reaches the logging
        // listener but not the click listener.
        liveSessionViewModel.getHmsMetaData().observe(viewLifecycleOwner, Observer<HMSMetaDataValues> {
            binding.switchPrivateChat.isChecked = it.pc

        })
    }

    private fun showPrivateChatLocked() {
        // Forces the switch on and replaces the description with the waiting-room notice.
        binding.switchPrivateChat.isChecked = true
        binding.tvPrivateChatDescription.text = getString(R.string.You_cannot_toggle_private_chat_waiting_room)
        binding.tvPrivateChatDescription.setTextColor(Color.parseColor("#EF691E"))
    }

    private fun initHelpers() {
        // Passing the lazy ChatStateHolder here triggers its construction; the handler posts to
        // the main thread.
        permission = Permission(chatStateHolderLazy)
        sessionTracker=SessionTracker()
        handler= Handler(Looper.getMainLooper())
    }

    private fun setupSpinners() {
        // Camera
        val adapterVideo = ArrayAdapter.createFromResource(requireActivity(),
                R.array.live_class_camera_devices, android.R.layout.simple_spinner_item)
        adapterVideo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.cameraDevices.adapter = adapterVideo
        binding.cameraDevices.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Example: position 0 gives cameraType 1, which differs from 0, so switchCamera(1)
            // runs; position 1 gives 0, which also differs, so switchCamera(0) runs. The resulting
            // type is tracked on each selection.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Spinner position 0 maps to camera type 1, any other position to 0
                cameraType = when (position) {
                    0 -> 1
                    else -> 0
                }
                if (cameraType != position) {
                    liveSessionViewModel.switchCamera(cameraType)
                }
                val properties: HashMap<String,Any> = hashMapOf("status" to cameraType)
                AnalyticsTracker.trackEvent("live_class_camera_change", properties, requireContext())
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // A programmatic selection can trigger onItemSelected, which would call switchCamera and
        // track an event for the restored camera.
        binding.cameraDevices.setSelection(cameraType.zeroToFlag())

        // mic

        val adapterMic = ArrayAdapter.createFromResource(requireActivity(),
                R.array.live_class_mic_devices, android.R.layout.simple_spinner_item)
        adapterMic.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.micDevices.adapter = adapterMic
        binding.toggleAudioVideo.setOnClickListener { onVideoAudioToggle(it) }
    }


    private fun enablePrivateChat() {
        // Acts only when the view model allows it: the switch is checked, and the change is
        // broadcast and tracked.
        if(liveSessionViewModel.canEnablePrivateChat()){
            binding.switchPrivateChat.isChecked = true
            liveSessionViewModel.sendPrivateChatUpdate(true)
            val properties: HashMap<String,Any> = hashMapOf("status" to true)
            AnalyticsTracker.trackEvent("live_class_private_chat", properties, requireContext())
        }
    }



}

/*
 * Wraps an inflated room_fragment layout and looks up each needed view once, when the binding is
 * built. Create it with inflate for a new layout or with bind for an existing view; the view
 * fields then stay fixed for the binding's life. viewModel and lifecycleOwner are plain settable
 * fields that nothing in this class reads.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.rios.vmkev.R

/** Hand-written binding of layout room_fragment: one field per view the code reads. */
class RoomFragmentBinding private constructor(val root: View) {
    /**
     * Every lookup runs in the constructor against root, so the views must already be in root when
     * bind is called.
     */
    val tvPeopleCount: android.widget.TextView = root.findViewById(R.id.tv_people_count)
    val ivClose: android.widget.ImageView = root.findViewById(R.id.iv_close)
    val llLivePersonTabs: android.widget.LinearLayout = root.findViewById(R.id.ll_live_person_tabs)
    val llPurchasedTab: android.widget.LinearLayout = root.findViewById(R.id.ll_purchased_tab)
    val tvPurchasedTitle: android.widget.TextView = root.findViewById(R.id.tv_purchased_title)
    val viewPurchased: android.view.View = root.findViewById(R.id.view_purchased)
    val llDemoTab: android.widget.LinearLayout = root.findViewById(R.id.ll_demo_tab)
    val tvDemoTitle: android.widget.TextView = root.findViewById(R.id.tv_demo_title)
    val viewDemo: android.view.View = root.findViewById(R.id.view_demo)
    val etSearch: android.widget.EditText = root.findViewById(R.id.et_search)
    val ivClearSearchText: android.widget.ImageView = root.findViewById(R.id.iv_clear_search_text)
    val llNoSearchResult: android.widget.LinearLayout = root.findViewById(R.id.ll_no_search_result)
    val tvNoSearchResultDesc: android.widget.TextView = root.findViewById(R.id.tv_no_search_result_desc)
    val liveClassEmptyChatLayout: android.widget.LinearLayout = root.findViewById(R.id.live_class_empty_chat_layout)
    val rvParticipants: androidx.recyclerview.widget.RecyclerView = root.findViewById(R.id.rv_participants)

    /** The layout's variables. */
    var viewModel: viewmodels.RoomViewModel? = null
    var lifecycleOwner: androidx.lifecycle.LifecycleOwner? = null

    companion object {
        @JvmStatic
        fun bind(view: View) = RoomFragmentBinding(view)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RoomFragmentBinding {
            val view = inflater.inflate(R.layout.room_fragment, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }
    }
}

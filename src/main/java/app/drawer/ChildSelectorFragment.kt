/*
 * Builds a bottom sheet that lists the children passed in the arguments under param_list, one
 * tappable row each, plus a button to add a student. Rows keep the list's order. A missing or null
 * list gives no rows but still shows the button. The callbacks come from setListeners, and until
 * they are set, taps do nothing.
 */
package app.drawer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import co.classplus.app.data.model.base.StudentBaseModel
import co.rios.vmkev.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Lets a parent pick which of their children to view, or link another student.
 */
class ChildSelectorFragment : BottomSheetDialogFragment() {

    private var onChildSelected: ((StudentBaseModel) -> Unit)? = null
    private var onAddStudent: (() -> Unit)? = null

    fun setListeners(onChildSelected: (StudentBaseModel) -> Unit, onAddStudent: () -> Unit) {
        this.onChildSelected = onChildSelected
        this.onAddStudent = onAddStudent
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_child_selector, container, false)
        val list = view.findViewById<LinearLayout>(R.id.ll_children)
        requireArguments().getParcelableArrayList<StudentBaseModel>("param_list").orEmpty().forEach { child ->
            val row = inflater.inflate(R.layout.item_drawer_option, list, false) as TextView
            row.text = child.name
            // The callback is read at tap time, so listeners set after the view exists still work.
            row.setOnClickListener { onChildSelected?.invoke(child) }
            list.addView(row)
        }
        view.findViewById<View>(R.id.btn_add_student).setOnClickListener { onAddStudent?.invoke() }
        return view
    }

    companion object {
        @JvmStatic
        fun getFragmentTag(): String = ChildSelectorFragment::class.java.simpleName
    }
}

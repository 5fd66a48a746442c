/*
 * Builds a checkbox list in code from the tags passed in the intent. Each box writes its state
 * straight into its tag object, and Done returns that same list with the new states.
 */
package co.classplus.app.ui.common.freeresources.selecttags

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import co.classplus.app.data.model.base.NameId
import co.rios.vmkev.R

/** Picks tags from the given list (param_selectable_list); Done returns them marked (PARAM_ITEMS). */
class SelectTagsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing list gives a screen with only the Done button.
        val tags = intent.getParcelableArrayListExtra<NameId>("param_selectable_list") ?: arrayListOf()
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        tags.forEach { tag ->
            list.addView(CheckBox(this).apply {
                text = tag.name
                isChecked = tag.isSelected
                // The tag object itself changes, so no separate selection state has to be gathered
                // on Done.
                setOnCheckedChangeListener { _, checked -> tag.setIsSelected(checked) }
            })
        }
        list.addView(Button(this).apply {
            id = R.id.btn_done
            setText(R.string.study_done)
            setOnClickListener {
                // Every tag comes back, ticked or not; leaving with Back returns no list.
                setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("PARAM_ITEMS", tags))
                finish()
            }
        })
        setContentView(ScrollView(this).apply { addView(list) })
    }
}

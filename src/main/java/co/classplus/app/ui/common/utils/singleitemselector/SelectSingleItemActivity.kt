/*
 * Shows the items in a single-choice list, each row drawn from the item's toString, with the
 * current item pre-checked. A tap returns that item and closes at once; leaving by back sets no
 * result, so the caller gets RESULT_CANCELED.
 */
package co.classplus.app.ui.common.utils.singleitemselector

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import co.rios.vmkev.R

/**
 * Picks one item of a list: given the items (PARAM_SELECTABLE_LIST) and the current one
 * (PARAM_SELECTED_ITEM), it returns the tapped item as PARAM_SELECTED_ITEM with RESULT_OK.
 */
class SelectSingleItemActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_single_item)
        @Suppress("DEPRECATION")
        val items = intent.getParcelableArrayListExtra<Parcelable>(PARAM_SELECTABLE_LIST) ?: ArrayList()
        @Suppress("DEPRECATION")
        val selected = intent.getParcelableExtra<Parcelable>(PARAM_SELECTED_ITEM)
        findViewById<ListView>(R.id.lv_items).apply {
            adapter = ArrayAdapter(this@SelectSingleItemActivity, android.R.layout.simple_list_item_single_choice, items)
            // The current item is found by equals among the passed items.
            if (selected != null) setItemChecked(items.indexOf(selected), true)
            setOnItemClickListener { _, _, position, _ ->
                setResult(Activity.RESULT_OK, Intent().putExtra(PARAM_SELECTED_ITEM, items[position]))
                finish()
            }
        }
    }

    companion object {
        const val PARAM_SELECTABLE_LIST = "param_selectable_list"
        const val PARAM_SELECTED_ITEM = "param_selected_item"
    }
}

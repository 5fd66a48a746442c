/*
 * Loads a batch's tabs from the server into a draggable list and posts the resulting order and
 * active flags back. A tab whose id is Integer.MAX_VALUE counts as locked: it cannot be dragged,
 * and nothing can be dropped onto it. Network calls share one helper that shows loading, switches
 * to the UI thread and offers a retry. Pending calls are disposed in onDestroy.
 */
package app.soldanix

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BaseActivity
import co.rios.vmkev.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import yi.SchedulerProvider

/**
 * A batch's tabs (param_batch_code) as a list to reorder by dragging and to switch on or off; the
 * locked tab stays first and on. Save stores the order and the switches on the server.
 */
class BatchTabOrderActivity : BaseActivity() {

    lateinit var dataManager: DataManager
    lateinit var schedulerProvider: SchedulerProvider
    private val disposables = CompositeDisposable()
    /**
     * Null until the first load succeeds; save and the drag callbacks do nothing useful before
     * then.
     */
    var adapter: SoldaNixAdapter? = null
        private set
    /**
     * Read from the intent on every access and may be null if the extra is missing.
     */
    private val batchCode get() = intent.getStringExtra(PARAM_BATCH_CODE)

    /**
     * An out-of-range position, such as RecyclerView.NO_POSITION (-1), gives null and so counts as
     * not locked.
     */
    private fun isLocked(position: Int) = adapter?.soldaNix?.getOrNull(position)?.getId() == Integer.MAX_VALUE

    /** Drags rows up and down; a locked row neither moves nor lets another take its place. */
    val touchCallback = object : ItemTouchHelper.Callback() {
        // Zero flags forbid dragging a locked row; other rows move only vertically, and swipe is
        // off.
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
            if (isLocked(viewHolder.adapterPosition)) 0 else makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

        // Checks only the target, which is what keeps other rows from taking the locked row's
        // place.
        override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) =
            !isLocked(target.adapterPosition)

        // The move is accepted only when the adapter reports true; with no adapter it is refused.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) =
            adapter?.onItemMove(viewHolder, target) == true

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            // Called with a null holder when a drag ends, so the indicator updates only when a row
            // is picked up.
            if (viewHolder != null) adapter?.updateIndicator(viewHolder, viewHolder.adapterPosition)
        }

        // Swipe flags are zero in getMovementFlags, so this is never reached.
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_tab_order)
        getActivityComponent().inject(this)
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.tab_order)
        val list = findViewById<RecyclerView>(R.id.rv_tabs)
        list.layoutManager = LinearLayoutManager(this)
        ItemTouchHelper(touchCallback).attachToRecyclerView(list)
        findViewById<Button>(R.id.btn_save).setOnClickListener { save() }
        load()
    }

    /**
     * On failure the RetrofitException message is shown, or a generic one otherwise, and retry
     * re-runs the whole request function rather than the failed Single.
     */
    private fun <T> Single<T>.call(retry: () -> Unit, success: (T) -> Unit) {
        showLoading()
        disposables.add(subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({
            hideLoading()
            success(it)
        }, {
            hideLoading()
            showRetry((it as? RetrofitException)?.getErrorMessage() ?: getString(R.string.something_went_wrong)) { retry() }
        }))
    }

    /**
     * A missing tab list becomes an empty list, so the screen still gets an adapter and an empty
     * list.
     */
    private fun load() = dataManager.getBatchTabs(dataManager.getAccessToken(), batchCode).call(::load) { settings ->
        adapter = SoldaNixAdapter(this, settings.data?.tabs ?: ArrayList())
        findViewById<RecyclerView>(R.id.rv_tabs).adapter = adapter
    }

    private fun save() {
        // Does nothing until tabs have loaded.
        val tabs = adapter?.soldaNix ?: return
        val body = JsonObject().apply {
            add("tabs", JsonArray().apply {
                // The body is {"tabs":[{"id":…,"isActive":…},…]} in the list's current order, so
                // the array order is what carries the new tab order.
                tabs.forEach { tab -> add(JsonObject().apply { addProperty("id", tab.getId()); addProperty("isActive", tab.isActive()) }) }
            })
        }
        dataManager.saveBatchTabs(dataManager.getAccessToken(), batchCode, body).call(::save) {
            showToastRes(R.string.tab_order_saved)
            finish()
        }
    }

    override fun onDestroy() {
        // Disposing before super stops pending callbacks from touching a destroyed activity.
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        const val PARAM_BATCH_CODE = "param_batch_code"
    }
}

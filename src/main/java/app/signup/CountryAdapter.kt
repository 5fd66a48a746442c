/*
 * Shows a searchable list of countries in a RecyclerView, with two row kinds: header rows that
 * show only a name, and country rows that show flag, name and ISO. Two lists are kept:
 * countryListSearch is the full source, and countryList is what is currently displayed. The Filter
 * builds a subset from countryListSearch and swaps it into countryList, and resetList points
 * countryList back at the full list. Every bind and click reads from countryList, so positions
 * always refer to the list that was last published.
 */
package app.signup

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.signups.CountryResponse
import co.rios.vmkev.R
import app.constants.CountFormatter
import app.extensions.isAllDigits

/**
 * countryList is reassigned by filtering and resetList. countryListSearch is never reassigned here
 * and is the list every search runs against.
 */
class CountryAdapter(
    private val context: Context,
    private var countryList: ArrayList<CountryResponse>,
    private val countryListSearch: ArrayList<CountryResponse>,
    private val countryListener: CountryListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * A null constraint leaves results.values unset, so publishResults keeps the current
             * list. A non-null constraint always produces a list, which is empty when nothing
             * matches or the source list is empty.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults? {
                val results = FilterResults()
                val filteredList = ArrayList<CountryResponse?>()
                if (constraint != null) {
                    if (countryListSearch.size > 0) {
                        for (country in countryListSearch) {
                            // An all-digit query is checked against countryISO, and any other
                            // query against countryname. For example, "91" is tested on the ISO
                            // field and "ind" on the name.
                            if (constraint.isAllDigits()) {
                                if (CountFormatter.matchesQuery(country.countryISO, constraint.toString()))
                                    filteredList.add(country)
                            } else {
                                if (CountFormatter.matchesQuery(country.countryname, constraint.toString()))
                                    filteredList.add(country)
                            }
                        }
                    }
                    results.values = filteredList
                }
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                if (results.values != null) {
                    // The cast is unchecked, because FilterResults.values is typed as Any.
                    countryList = results.values as ArrayList<CountryResponse>
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return countryList.size
    }

    /**
     * View type 2 marks a header row and 1 marks a country row. onCreateViewHolder and
     * onBindViewHolder must use the same two numbers, and any other value throws.
     */
    override fun getItemViewType(position: Int): Int = if (countryList[position].isHeader) 2 else 1

    @SuppressLint("SetTextI18n")
    fun bindNormalViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with((holder as NormalViewHolder)) {
            val country = countryList[position]
            // A row missing either its name or its ISO is hidden instead of showing a partial
            // label; a recycled holder is shown again for a complete one.
            if (!TextUtils.isEmpty(country.countryname) && !TextUtils.isEmpty(country.countryISO)) {
                this.nameView.text = "${country.countryFlag}   ${country.countryname} (${country.countryISO})"
                nameView.visibility = View.VISIBLE
            } else nameView.visibility = View.GONE
        }
    }

    /**
     * A header row shows only the countryname field. The flag and ISO are not used here.
     */
    fun bindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DefaultViewHolder).initialView.text = countryList[position].countryname
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The branch follows the holder's view type, which came from getItemViewType at creation,
        // so the cast in each bind method matches the holder class.
        when (holder.itemViewType) {
            1 -> bindNormalViewHolder(holder, position)
            2 -> bindHeaderViewHolder(holder, position)
            else -> throw IllegalArgumentException()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val groupLayoutView: View =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_country, parent, false)
                return NormalViewHolder(groupLayoutView)
            }
            2 -> {
                val groupLayoutView: View =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_country_header, parent, false)
                return DefaultViewHolder(groupLayoutView)
            }
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * countryList now refers to the same list object as countryListSearch, not a copy. The next
     * filter builds a new list and replaces it again.
     */
    fun resetList() {
        countryList = countryListSearch
        notifyDataSetChanged()
    }

    inner class NormalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameView: TextView = itemView.findViewById(R.id.tv_country_name)

        init {
            // The listener is set once, when the holder is created. The row is looked up at click
            // time, so a recycled holder reports its current position.
            itemView.setOnClickListener { onItemClicked(this@NormalViewHolder, this@CountryAdapter, it) }
        }

        private fun onItemClicked(holder: NormalViewHolder, adapter: CountryAdapter, view: View) {
            // NO_POSITION means the holder is no longer tied to an adapter row, for example during
            // a pending layout after notifyDataSetChanged. Indexing countryList with it would
            // throw.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) {
                return
            }
            adapter.countryListener.onCountrySelected(adapter.countryList[holder.adapterPosition])
        }
    }

    inner class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val initialView: TextView = itemView.findViewById(R.id.tv_countryInitial)
    }

    interface CountryListener {
        fun onCountrySelected(country: CountryResponse)
    }
}

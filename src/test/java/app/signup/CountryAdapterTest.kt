/*
 * Exercises the country list adapter on its own, without an activity: one holder is bound to a
 * country with no code and then to one with a code, and the filter is run with a query and then
 * with null.
 */
package app.signup

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.signups.CountryResponse
import co.rios.vmkev.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CountryAdapterTest {

    @Test
    fun recycledRowShowsAgainAndNullQueryKeepsTheList() {
        val countries = arrayListOf(CountryResponse("Nowhere", null), CountryResponse("India", "91", "IN"))
        val adapter = CountryAdapter(RuntimeEnvironment.getApplication(), countries, countries,
            object : CountryAdapter.CountryListener {
                override fun onCountrySelected(country: CountryResponse) = Unit
            })
        val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 1)
        adapter.bindNormalViewHolder(holder, 0)
        val name = (holder as CountryAdapter.NormalViewHolder).nameView
        // The first country has a null code and its row hides the name view; rebinding the same
        // holder to a country with a code must show it again.
        assertEquals(View.GONE, name.visibility)
        adapter.bindNormalViewHolder(holder, 1)
        assertEquals(View.VISIBLE, name.visibility)

        adapter.filter.filter("ind")
        waitUntil { adapter.itemCount == 1 }
        adapter.filter.filter(null)
        // The sleep gives the null filter time to publish its result, so a count still at 1
        // afterwards means that the filtered list was kept.
        Thread.sleep(100)
        waitUntil { adapter.itemCount == 1 }
    }
}

/*
 * Gives each row of the test list its status badge, its texts, the three test-type markers and the
 * attempt controls. inflate builds it from layout item_test.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.rios.vmkev.R

/** The views of a test row (layout item_test). */
class ItemTestBinding private constructor(val root: View) {
    val statusBadge: TextView = root.findViewById(R.id.status_badge)
    val testNameText: TextView = root.findViewById(R.id.test_name_text)
    val tutorNameText: TextView = root.findViewById(R.id.tutor_name_text)
    val timeText: TextView = root.findViewById(R.id.time_text)
    val scheduleText: TextView = root.findViewById(R.id.schedule_text)
    /**
     * The online, offline and practice markers are plain Views, so showing a row's type comes down
     * to changing their visibility.
     */
    val onlineTypeView: View = root.findViewById(R.id.online_type_view)
    val offlineTypeView: View = root.findViewById(R.id.offline_type_view)
    val practiceTypeView: View = root.findViewById(R.id.practice_type_view)
    val attemptButton: TextView = root.findViewById(R.id.attempt_button)
    val attemptsLeftText: TextView = root.findViewById(R.id.attempts_left_text)

    companion object {
        // When attachToParent is true, LayoutInflater returns parent, which then becomes root.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemTestBinding(inflater.inflate(R.layout.item_test, parent, attachToParent))
    }
}

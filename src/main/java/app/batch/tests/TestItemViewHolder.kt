/*
 * Binds one test row of a list. It sets type badges, a schedule line, a date line and an attempt
 * button from a TestUiModel's test, then routes clicks to the TestInteractionListener. Every view
 * is reset first and then set again by branches on testType, onlineTestType, endTime and
 * numberOfAttempts. Factory.create inflates the row binding so a list can host it.
 */
package app.batch.tests

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.constants.Constants
import app.constants.Constants.TestMode
import app.constants.Constants.TestSource
import app.extensions.isInvalidLong
import app.extensions.isNotEmpty
import app.extensions.toVisibleOrGone
import co.classplus.app.data.model.base.TestBaseModel
import co.rios.vmkev.R
import databinding.ItemTestBinding
import java.util.Locale

class TestItemViewHolder(private val binding: ItemTestBinding) : BaseViewHolder(binding.root) {

    override fun bind(uiModel: ListItemUiModel, interactionListener: TestInteractionListener) {
        if (uiModel is TestUiModel) {
            val context = itemView.context
            val test = uiModel.test

            // Resets shared views before branching, because a recycled row still holds the
            // previous test's text and visibility.
            binding.statusBadge.visibility = View.GONE
            binding.testNameText.text = test.testName
            binding.tutorNameText.text = context.getString(R.string.by_person, test.tutorName)
            binding.timeText.visibility = View.GONE
            binding.scheduleText.text = null
            binding.scheduleText.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_clock_time_colorsecondarytext, 0, 0, 0
            )

            // Each badge is visible only when testType equals its mode.
            binding.onlineTypeView.visibility = (test.testType == TestMode.Online.value).toVisibleOrGone()
            binding.offlineTypeView.visibility = (test.testType == TestMode.Offline.value).toVisibleOrGone()
            binding.practiceTypeView.visibility = (test.testType == TestMode.Practice.value).toVisibleOrGone()

            // An offline test shows "starts at" with its start date and time, and timeText shows
            // only the start date.
            if (test.testType == TestMode.Offline.value) {
                binding.scheduleText.text = String.format(
                    Locale.getDefault(), "%s %s", context.getString(R.string.starts_at), formatFullDateTimeAlt(test.startTime, context)
                )
                binding.timeText.text = formatDate(test.startTime, context)
            } else if (test.onlineTestType == TestSource.CLP_CMS.value || test.onlineTestType == TestSource.TB_CMS.value) {
                // For the two CMS sources, the schedule is "start - end" when endTime is present
                // and the start alone otherwise.
                if (test.endTime.isNotEmpty()) {
                    binding.scheduleText.text = String.format(
                        Locale.getDefault(), "%s - %s", formatFullDateTimeAlt(test.startTime, context), formatFullDateTimeAlt(test.endTime, context)
                    )
                } else {
                    binding.scheduleText.text = String.format(
                        Locale.getDefault(), "%s", formatFullDateTimeAlt(test.startTime, context)
                    )
                }
            } else {
                // Other tests show "ends at" only with an endTime. Otherwise scheduleText keeps
                // the null set above.
                if (test.endTime.isNotEmpty()) {
                    binding.scheduleText.text = String.format(
                        Locale.getDefault(), "%s %s", context.getString(R.string.ends_at), formatFullDateTimeAlt(test.endTime, context)
                    )
                }
            }

            // Tests that are not offline put the end date in timeText, replacing nothing set
            // earlier for them.
            if (test.testType != TestMode.Offline.value && test.endTime.isNotEmpty()) {
                binding.timeText.text = formatDate(test.endTime, context)
            }

            binding.attemptButton.visibility = View.GONE
            binding.attemptsLeftText.visibility = View.GONE

            // Attempt controls are considered only when all of these hold: numberOfAttempts is not
            // Int.MIN_VALUE widened to Long, the listener allows attempts, the test is ongoing,
            // and it is online or practice. Otherwise both stay hidden from the reset.
            if (test.numberOfAttempts != Int.MIN_VALUE.toLong() && interactionListener.canAttempt() && test.testDateType == TestBaseModel.TestDateType.OnGoing.ordinal &&
                (test.testType == TestMode.Online.value || test.testType == TestMode.Practice.value)
            ) {
                // When isInvalidLong holds, the button shows without a remaining count, with the
                // reattempt label if the test was attempted.
                if (test.numberOfAttempts.isInvalidLong()) {
                    binding.attemptsLeftText.visibility = View.GONE
                    binding.attemptButton.visibility = View.VISIBLE
                    binding.attemptButton.setText(R.string.label_attempt_test)
                    if (test.isAttempted == Constants.Answer.YES.value) {
                        binding.attemptButton.setText(R.string.label_reattempt_test)
                    }
                } else {
                    // Zero attempts left hides both the button and the count.
                    if (test.numberOfAttempts == 0L) {
                        binding.attemptButton.visibility = View.GONE
                        binding.attemptsLeftText.visibility = View.GONE
                    } else {
                        // Practice tests hide the count text but still get it set below.
                        if (test.testType == TestMode.Practice.value)
                            binding.attemptsLeftText.visibility = View.GONE
                        else
                            binding.attemptsLeftText.visibility = View.VISIBLE
                        // For example, 3 attempts gives "* 3 " followed by the attempts_left
                        // string.
                        binding.attemptsLeftText.text = String.format(
                            Locale.getDefault(), "* %d " + context.getString(R.string.attempts_left),
                            test.numberOfAttempts
                        )
                        binding.attemptButton.visibility = View.VISIBLE
                        binding.attemptButton.setText(R.string.label_attempt_test)
                        if (test.isAttempted == Constants.Answer.YES.value)
                            binding.attemptButton.setText(R.string.label_reattempt_test)
                    }
                }
            }

            // The button and the whole row report to different listener callbacks with the same
            // test.
            binding.attemptButton.setOnClickListener { interactionListener.onTestClicked(test) }
            itemView.setOnClickListener {
                interactionListener.onTestSelected(uiModel.test)
            }

        } else {
            // Any other model type hides the row.
            itemView.visibility = View.GONE
        }
    }

    companion object Factory {
        /**
         * Inflates with attachToRoot false so the parent supplies layout params without adding the
         * view itself.
         */
        fun create(parent: ViewGroup): TestItemViewHolder {
            return TestItemViewHolder(
                ItemTestBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )
        }
    }
}

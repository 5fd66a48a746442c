/*
 * Shows the current live-session poll and the student's answer or results, driven by an
 * activity-scoped LiveSessionViewModel. Observers on createdPollData, isAnswerEnabled and
 * pollTimerLiveData redraw the layout, and showPoll loads options into PollOptionsAdapter before
 * restoreSelectedAnswer picks between restoring a saved selection and showing results. Option
 * clicks come back from the adapter through OptionClickListener into handleOptionSelected, which
 * marks the choice, saves it, stops the timer and submits it. isShowingResults is shared state:
 * showPollResults sets it, showPoll clears it, and while it is set timer events leave the result
 * text alone.
 */
package app.liveroom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.adapters.PollOptionsAdapter
import app.constants.Constants
import app.constants.dp
import app.extensions.checkAndFetch
import app.extensions.gone
import app.extensions.isSpecified
import app.extensions.isTrue
import app.extensions.isUserCorrect
import app.extensions.isUserIncorrect
import app.extensions.isValidIndex
import app.extensions.show
import app.extensions.toInt
import app.extensions.visibility
import app.livesession.viewmodel.LiveSessionViewModel
import app.databinding.FragmentPollsBinding
import co.classplus.app.data.model.antmedia.CreatedPollData
import co.classplus.app.data.model.antmedia.OptionData
import co.classplus.app.data.model.antmedia.PollSubmitOptionData
import co.classplus.app.data.model.antmedia.SelectedPollOption
import co.classplus.app.data.model.antmedia.StudentPollResultsModel
import co.rios.vmkev.R
import v7.PollTimerEvent
import w7.ActionTracker

class PollsFragment : Fragment() {

    /**
     * Backing field for binding; binding throws if read before onCreateView has inflated the
     * layout.
     */
    private var _binding: FragmentPollsBinding? = null
    private val binding get() = _binding!!
    private lateinit var mLiveSessionViewModel: LiveSessionViewModel
    /**
     * True from showPollResults until the next showPoll, so timer ticks and the finish event do
     * not overwrite the result message.
     */
    private var isShowingResults = false

    /**
     * Created on first use; clicks on options are routed to handleOptionSelected through
     * OptionClickListener.
     */
    private val mAdapter: PollOptionsAdapter by lazy { PollOptionsAdapter(OptionClickListener(this)) }
    private var pollResultsModel: StudentPollResultsModel? = null
    /**
     * Holds pollData.correctAnswer, or -1 without one; a clicked list position is compared with it
     * to build the correctness flag sent on save.
     */
    private var correctAnswerID: Int? = -1
    private var mPollId = ""
    /**
     * Whole seconds from the latest tick, e.g. 12500 ms becomes 12; sent with stopPolLTimer when
     * an option is picked.
     */
    private var secondsLeft: Int? = -1

    companion object {
        val TAG = PollsFragment::class.java.simpleName

        /**
         * Used as the visibility that hides the result views.
         */
        const val GONE = View.GONE

        fun newInstance(): PollsFragment {
            return PollsFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so poll state is shared with the host and outlives this
        // fragment; must run before the view is observed or clicked, since those read this
        // lateinit field.
        mLiveSessionViewModel = ViewModelProvider(requireActivity()).get(LiveSessionViewModel::class.java)
        pollResultsModel = mLiveSessionViewModel.getPollResultsModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentPollsBinding.inflate(inflater, container, false)
        // Needs the inflated binding, so it runs after inflate.
        setupListeners()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers use viewLifecycleOwner so they stop with the view; LiveData redelivers its
        // latest value, so an already created poll is drawn right away.
        observeViewModel()
    }


    /**
     * Builds a freshly sorted list, flags the option at the saved position and submits it; e.g.
     * with four options a selection of 2 flags the third, while null options or a selection
     * failing isSpecified or isValidIndex leave the list untouched.
     */
    private fun markSelectedOption(pollData: CreatedPollData, pollOptionModel: SelectedPollOption) {
        // The selection is a position in the shown options, which are sorted by index.
        val pollOptions = pollData.optionList?.sortedWith(compareBy { it.index })

        if (pollOptions == null || !pollOptionModel.selection.isSpecified() || !pollOptions.size.isValidIndex(
                pollOptionModel.selection ?: -1
            )
        ) {
            return
        }

        pollOptions[pollOptionModel.selection ?: 0].isSelected = true
        mAdapter.submitList(pollOptions)
    }

    private fun observeViewModel() {
        mLiveSessionViewModel.createdPollData.observe(viewLifecycleOwner, Observer { pollData ->
            mLiveSessionViewModel.pollState = pollData != null

            if (pollData != null) {
                showPoll(pollData)
            } else {
                // No poll: show the placeholder and hide the poll layout.
                binding.noPoll.show()
                binding.mainLayout.gone()
            }
        })


        mLiveSessionViewModel.isAnswerEnabled.observe(viewLifecycleOwner, Observer { isEnabled ->
            if (!isAdded || mLiveSessionViewModel.isOrientationChanged) {
                return@Observer
            }

            // While answering is enabled the close button, title and divider are hidden and the
            // container gets a plain white background, with the drawable cleared first; otherwise
            // they return with the rounded background.
            if (isEnabled) {
                binding.ivClose.visibility = View.GONE
                binding.tvTitle.visibility = View.GONE
                binding.divider.visibility = View.GONE
                binding.llContainer.setBackgroundResource(0)
                binding.llContainer.setBackgroundColor(
                    resources.getColor(R.color.white)
                )

            } else {
                binding.ivClose.visibility = View.VISIBLE
                binding.tvTitle.visibility = View.VISIBLE
                binding.divider.visibility = View.VISIBLE

                binding.llContainer.setBackgroundResource(R.drawable.less_rounded_corners)

            }
        })

        mLiveSessionViewModel.pollTimerLiveData.observe(viewLifecycleOwner, Observer { pollTimerEvent ->

            when (pollTimerEvent) {
                is PollTimerEvent.Tick -> {

                    // Results are on screen, so the tick must not replace the result text.
                    if (isShowingResults) {
                        println("OnLeaderboard pollResultStatsExecuted")
                        return@Observer
                    }

                    // Milliseconds to whole seconds, e.g. 9800 gives secondsLeft 9.
                    val seconds = pollTimerEvent.timeRemaining / 1000
                    secondsLeft = seconds.toInt()

                    // Only the timer view for the current orientation is written, each with its
                    // own color.
                    if (mLiveSessionViewModel.isPotrait) {
                        // The shown countdown is the whole seconds left.
                        binding.timerTvPortrait.text = getString(R.string.time_left_poll, pollTimerEvent.seconds)
                        binding.timerTvPortrait.setTextColor(
                            ContextCompat.getColor(requireContext(), R.color.color_0A1629)
                        )
                    } else {
                        binding.timerTv.text = getString(R.string.time_left_poll, pollTimerEvent.seconds)
                        binding.timerTv.setTextColor(
                            ContextCompat.getColor(requireContext(), R.color.color_32A22A)
                        )
                    }
                }

                is PollTimerEvent.Finished -> {

                    if (isShowingResults) {
                        println("OnLeaderboard OnPollTimerFinished")
                        return@Observer
                    }

                    showTimeOverText()
                }

            }
        })

    }

    /**
     * Writes the time-over message to the timer view for the current orientation, colored dark
     * when the adapter reports an answer and red when it reports none.
     */
    fun showTimeOverText() {
        val tvResult = if (mLiveSessionViewModel.isPotrait) binding.timerTvPortrait else binding.timerTv

        tvResult.text = getString(R.string.time_over_poll)
        tvResult.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if(!mAdapter.isNotAnswered()) {
                    R.color.color_0A1629
                } else R.color.color_FF4058
            )
        )
    }

    /**
     * Resets the results flag, shows the timer view for the orientation and styles the question by
     * whether the adapter has answers; the options go in sorted by index.
     */
    private fun showPoll(pollData: CreatedPollData) {
        isShowingResults = false

        val isPortrait = mLiveSessionViewModel.isPotrait

        binding.portraitTimerLayout.visibility = isPortrait.visibility

        binding.timerTv
            .visibility = (!isPortrait).visibility

        binding.noPoll.gone()
        binding.mainLayout.show()

        if (mAdapter.hasAnswers) {
            binding.tvMsg.text = getString(R.string.please_select_your_answer)
            binding.questionTv.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.shape_rectangle_filled_white_outline_black_r16)
            setQuestionMargins(15f.dp, 16f.dp)
        } else {
            binding.tvMsg.text = getString(R.string.poll_result)
            binding.questionTv.background = null
            setQuestionMargins(0f.dp, 0f.dp)
        }

        // A null or blank question hides the question view; otherwise it is formatted into the
        // question_str template.
        if (!pollData.question.isNullOrBlank()) {
            binding.questionTv.text = String.format(getString(R.string.question_str), pollData.question)
            binding.questionTv.show()
        } else {
            binding.questionTv.gone()
        }

        // The adapter gets kind, correct answer and poll type before the new list arrives.
        binding.rvPollOptions.adapter = mAdapter
        mAdapter.kind = pollData.kind.toString()
        mAdapter.correctAnswer = pollData.correctAnswer
        mAdapter.type = mLiveSessionViewModel.selectedPollType.checkAndFetch()

        val options = pollData.optionList?.sortedWith(compareBy { it.index })

        // The callback runs once the list is committed, so restoreSelectedAnswer sees the new
        // currentList.
        mAdapter.submitList(options) {
            restoreSelectedAnswer(pollData)
        }
    }

    /**
     * Three cases: no answers shows results; an answered poll restores the saved selection and
     * re-saves it; otherwise the result views are hidden.
     */
    private fun restoreSelectedAnswer(pollData: CreatedPollData) {
        // mPollId and the correct answer are set here and used by every later selection save.
        mPollId = pollData.pollId.toString()
        correctAnswerID = pollData.correctAnswer ?: -1

        // Without answers only the poll results are shown
        if (!mAdapter.hasAnswers) {
            showPollResults(pollData)
        }
        // Restore the saved selection for this poll
        else if (mAdapter.hasAnswers && !mAdapter.isNotAnswered()) {

            correctAnswerID = pollData.correctAnswer ?: -1

            var selectedIndex = -1
            // Scans saved results for entries whose pollId matches ignoring case; each match flags
            // its option and the last one sets selectedIndex.
            if (mLiveSessionViewModel.isSelectedAnswerSaved) {
                mLiveSessionViewModel.getPollResultsModel()?.pollOptionsList?.forEach continuing@{ pollOption ->

                    if (!mPollId.equals(pollOption.pollId, true)) {
                        return@continuing
                    }

                    selectedIndex = pollOption.selection ?: -1
                    markSelectedOption(pollData, pollOption)
                }
            }

            // Clears the saved flag and stores this poll's selection again, -1 when nothing
            // matched, with -1 as the third value; result views stay hidden.
            mLiveSessionViewModel.setSelectedOptionSaved(false)
            mLiveSessionViewModel.saveSelectedOption(
                SelectedPollOption(
                    selectedIndex,
                    mPollId,
                    -1
                )
            )
            setPollViewsVisibility(GONE)
        }
        else {
            setPollViewsVisibility(GONE)
        }
    }

    /**
     * Counts correct, incorrect and unanswered entries across every result entry and shows the
     * counts in portrait; the result text comes from the adapter's timer string or a matching
     * saved entry.
     */
    private fun showPollResults(pollData: CreatedPollData) {
        isShowingResults = true
        var correctCount = 0
        var incorrectCount = 0
        var notAnsweredCount = 0

        val isPortrait = mLiveSessionViewModel.isPotrait

        // Result views follow isPortrait through the visibility extension.
        setPollViewsVisibility(isPortrait.visibility)


        // Without a saved answer the result text is built from the adapter's currentTimerString,
        // and an existing selection is saved with that value.
        if (!mLiveSessionViewModel.isSelectedAnswerSaved) {
            val tvResult = if (isPortrait) binding.timerTvPortrait else binding.timerTv
            setTimerResultText(
                tvResult,
                mAdapter.currentTimerString
            )

            // if user has selected an answer
            if (!mAdapter.isNotAnswered()) {
                //update selection
                mLiveSessionViewModel.saveSelectedOption(
                    SelectedPollOption(
                        mAdapter.getSelectedOptionIndex(),
                        mPollId,
                        mAdapter.currentTimerString
                    )
                )
            }
        }

        // Only an entry for this poll, while a saved answer is flagged, restores the selection and
        // result text; the tally below counts every entry, e.g. YES, NO, INVALID, YES gives 2, 1,
        // 1, and other isCorrect values are not counted.
        mLiveSessionViewModel.getPollResultsModel()?.pollOptionsList?.forEach continuing@{ pollOption ->
            if (mLiveSessionViewModel.isSelectedAnswerSaved && pollData.pollId.toString()
                    .equals(pollOption.pollId, ignoreCase = true)
            ) {
                markSelectedOption(pollData, pollOption)

                val tvResult = if (isPortrait) binding.timerTvPortrait else binding.timerTv

                setTimerResultText(tvResult, pollOption.isCorrect)
                mLiveSessionViewModel.setSelectedOptionSaved(false)
            }

            when (pollOption.isCorrect) {
                Constants.Answer.YES.value -> correctCount++

                Constants.Answer.NO.value -> incorrectCount++

                Constants.Answer.INVALID.value -> notAnsweredCount++
            }
        }

        // Counts are written only in portrait.
        if (isPortrait) {
            binding.tvCorrectResponse.text = correctCount.toString()
            binding.tvIncorrectResponse.text = incorrectCount.toString()
            binding.tvNotResponded.text = notAnsweredCount.toString()
        }

        // A null or empty results list leaves all three at zero, which hides the result views.
        if (correctCount == 0 && incorrectCount == 0 && notAnsweredCount == 0) {
            //All items are zero
            //There are no answers
            setPollViewsVisibility(GONE)
        }

    }

    /**
     * Changes the existing layout params in place, with right and bottom margins set to zero.
     */
    private fun setQuestionMargins(left: Int, top: Int) {
        val params = binding.questionTv.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(left, top, 0, 0)
    }

    /**
     * With no answer it falls back to the time-over text; otherwise the message is chosen by
     * isUserCorrect, then isUserIncorrect, else the not-attempted text, in dark color.
     */
    private fun setTimerResultText(tvResult: TextView, selectedAnswer: Int?) {

        if (mAdapter.isNotAnswered()) {
            showTimeOverText()
            return
        }

        println("OnLeaderboard setTimerTextResult")
        val timerResultText = when {
            selectedAnswer.isUserCorrect -> {
                getString(R.string.you_got_the_correct_answer)
            }
            selectedAnswer.isUserIncorrect -> {
                getString(R.string.you_got_the_wrong_answer)
            }
            else -> {
                getString(R.string.you_have_not_attempted_answer)
            }
        }

        tvResult.text = timerResultText
        tvResult.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.color_0A1629)
        )
    }

    /**
     * The four result views always switch together.
     */
    private fun setPollViewsVisibility(visibility: Int) {
        binding.tvTotalResponse.visibility = visibility
        binding.ivParent.visibility = visibility
        binding.tvQues.visibility = visibility
        binding.clContainer.visibility = visibility
    }

    /**
     * Lets the host enable or disable option taps through the adapter.
     */
    fun setOptionsEnabled(isEnabled: Boolean) {
        mAdapter.setOptionsEnabled(isEnabled)
    }

    private fun setupListeners() {
        binding.ivClose.setOnClickListener(::onCloseClicked)
        // The placeholder stays visible until the first poll arrives.
        binding.noPoll.show()
    }

    /**
     * Asks the view model to hide polls under TAG; the watermark call runs only while attached.
     */
    private fun onCloseClicked(view: View) {
        mLiveSessionViewModel.hidePolls(TAG)
        if (isAdded) {
            mLiveSessionViewModel.openWatermarkForParent(false)
        }
    }

    /**
     * For a poll type where selectedPollType isTrue, it only logs the event and turns off saving,
     * without submitting.
     */
    private fun handleOptionSelected(item: OptionData) {
        if (mLiveSessionViewModel.selectedPollType.isTrue()) {
            mLiveSessionViewModel.getActionTracker()?.logEvent(ActionTracker.Source.POLL, mLiveSessionViewModel.getUserId())
            mLiveSessionViewModel.shouldSavePollOption(false)
            return
        }

        // Local selection and timer stop happen only while the poll is active; submitOption below
        // runs either way.
        if (mLiveSessionViewModel.hasActivePoll) {
            // Only the option whose index equals the clicked item's stays selected; the save and
            // timer stop use its position in currentList, not item.index, and run only while the
            // adapter reports an answer.
            mAdapter.currentList.forEachIndexed { index, option ->
                option.isSelected = option.index == item.index

                if (!mAdapter.isNotAnswered()) {
                    if (option.isSelected.checkAndFetch()) {
                        mLiveSessionViewModel.saveSelectedOption(
                            SelectedPollOption(
                                index,
                                mPollId,
                                (correctAnswerID == index).toInt()
                            )
                        )
                        mLiveSessionViewModel.stopPolLTimer(
                            PollSubmitOptionData(
                                index,
                                mPollId,
                                (correctAnswerID == index).toInt(),
                                secondsLeft
                            )
                        )
                    }
                }
            }
            // Items were changed in place, so a full refresh is needed for the rows to redraw.
            mAdapter.notifyDataSetChanged()
        }

        mLiveSessionViewModel.submitOption(item)
    }

    /**
     * Forwards adapter clicks to the enclosing fragment's handleOptionSelected.
     */
    inner class OptionClickListener(fragment: PollsFragment) : PollOptionsAdapter.ClickListener {
        override fun onOptionClicked(item: OptionData) {
            handleOptionSelected(item)
        }
    }
}

/*
 * Carries live-room poll data: the poll and its options, the answer a student sends, and the
 * answers and leaderboard rows the server returns.
 */
package co.classplus.app.data.model.antmedia

/** A poll of a live room; options carry their vote counts once results may be shown. */
class CreatedPollData(
    val pollId: String? = null,
    val question: String? = null,
    val kind: String? = null,
    val correctAnswer: Int? = null,
    val optionList: List<OptionData>? = null,
    val timeLeftMs: Long = 0,
)

/**
 * One poll option. votes stays null until results are shown, and isSelected is mutable so the
 * screen can mark the user's pick.
 */
class OptionData(
    val index: Int = 0,
    val text: String? = null,
    val votes: Int? = null,
    var isSelected: Boolean? = null,
)

/** An answer sent when the student picks an option: the option, the poll, 1/0 correct, seconds left. */
class PollSubmitOptionData(val selection: Int, val pollId: String, val isCorrect: Int, val timeLeftSeconds: Int?)

/** A poll answer (the user's or a classmate's): option, poll and 1 correct / 0 wrong / -1 not answered. */
class SelectedPollOption(val selection: Int?, val pollId: String?, val isCorrect: Int?)

/**
 * The answers of a poll's participants, one SelectedPollOption each.
 */
class StudentPollResultsModel(val pollOptionsList: List<SelectedPollOption>? = null)

/** A leaderboard row computed by the server from the stored answers. */
class LeaderboardData(
    val userId: String? = null,
    val name: String? = null,
    val correctAnswers: Int = 0,
    val wrongAnswers: Int = 0,
    val rank: Int = 0,
)

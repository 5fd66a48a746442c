package ui

/** Posted on the app's event bus when a batch's data changed: its screens reload. */
class BatchEvent

/** Posted on the app's event bus when a batch's code changed. */
class BatchCodeEvent(val batchCode: String?) {
    /** The same code (the study-material screen reads it as code). */
    val code: String? get() = batchCode
}


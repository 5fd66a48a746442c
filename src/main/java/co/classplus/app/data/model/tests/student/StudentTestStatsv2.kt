package co.classplus.app.data.model.tests.student

/** A student's own statistics of a test; the tutor's statistics screen receives none. */
class StudentTestStatsv2

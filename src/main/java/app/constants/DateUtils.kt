package app.constants

/** The date formatting helpers under the name the test rows use. */
typealias DateUtils = DateUtils2

/*
 * Wraps the attempt's link; url stays null and onlineTestType 0 when absent.
 */
package co.classplus.app.data.model.student

/** The answer to starting a test: {"data": {"onlineTestType", "url"}}. */
class TestLinkModel {
    var data: TestLink? = null

    /** Where the attempt runs; onlineTestType is a Constants.TestSource value. */
    class TestLink {
        var onlineTestType: Int = 0
        var url: String? = null
    }
}

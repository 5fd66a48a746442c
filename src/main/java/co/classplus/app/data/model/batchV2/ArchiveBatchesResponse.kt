/*
 * Holds the archive or unarchive answer; both flags are ints that stay 0 when absent, and message
 * carries the server's text.
 */
package co.classplus.app.data.model.batchV2

/**
 * The answer to archiving or unarchiving a batch: {"data": {isConfirmationRequired, isArchived,
 * message}}. A request that isn't forced changes nothing while the server asks for a confirmation.
 */
class ArchiveBatchesResponse {
    var data: ArchiveData? = null

    class ArchiveData {
        var isConfirmationRequired: Int = 0
        var isArchived: Int = 0
        var message: String? = null
    }
}

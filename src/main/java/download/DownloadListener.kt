/*
 * Receives a download's outcome: either the saved file's path or an error message.
 */
package download

/**
 * Told how a file download ended.
 */
interface DownloadListener {

    fun onDownloadSucceeded(downloadFilePath: String)

    fun onDownloadFailed(errorMessage: String)
}

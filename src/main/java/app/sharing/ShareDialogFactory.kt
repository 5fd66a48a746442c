/*
 * Builds a titled alert whose Share button hands the message plus the organisation's app link to
 * the system chooser; Cancel just closes it.
 */
package app.sharing

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import app.callbacks.RennoLixCallbacks
import co.classplus.app.ui.common.appSharability.data.AppSharingData
import co.rios.vmkev.R

/**
 * The dialog that offers to share something just created: the message with the organisation's
 * app link, sent through the system's share sheet.
 */
object ShareDialogFactory {

    @JvmStatic
    fun create(context: Context, data: AppSharingData, callbacks: RennoLixCallbacks): Dialog {
        // Null parts are dropped before joining: a message with a null app link gives just the
        // message, both present give two lines, and both null give an empty text.
        val text = listOfNotNull(data.message, callbacks.getOrganizationDetails()?.appUrl).joinToString("\n")
        return AlertDialog.Builder(context)
            .setTitle(data.title)
            .setMessage(text)
            .setPositiveButton(R.string.share) { _, _ ->
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                // The chooser reuses the dialog's title; the same text is both shown and shared.
                context.startActivity(Intent.createChooser(send, data.title))
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}

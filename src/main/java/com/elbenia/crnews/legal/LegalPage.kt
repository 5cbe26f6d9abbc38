/*
 * Opens one legal page in whatever app handles a VIEW intent for its URL. If none exists, it shows
 * a message with the page's title and short URL instead.
 */
package com.elbenia.crnews.legal

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.elbenia.crnews.R

class LegalPage(
    private val context: Context,
    private val htmlPage: HtmlPage,
    private val legalInfoProvider : LegalInfoProvider = LegalInfoProvider.create(context)
) {

    fun open() {
        try {
            val url = legalInfoProvider.getUrl(htmlPage)
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: ActivityNotFoundException) {
            AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.to_read_the_page_visit_url, legalInfoProvider.getToolbarTitle(htmlPage), legalInfoProvider.getShortUrl(htmlPage)))
                .setPositiveButton(context.getText(R.string.ok)) { _, _ -> }
                .show()
        }
    }
}

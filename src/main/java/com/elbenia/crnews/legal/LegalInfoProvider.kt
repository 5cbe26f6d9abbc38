/*
 * Gives the full URL, the short URL and the title of each legal page, read from string resources.
 */
package com.elbenia.crnews.legal

import android.content.Context

interface LegalInfoProvider {

    fun getUrl(htmlPage: HtmlPage): String
    fun getShortUrl(htmlPage: HtmlPage): String
    fun getToolbarTitle(htmlPage: HtmlPage): String

    companion object {

        fun create(context: Context): LegalInfoProvider = LegalInfoProviderImpl(context)
    }
}

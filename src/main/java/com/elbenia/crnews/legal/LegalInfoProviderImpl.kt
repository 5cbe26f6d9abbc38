/*
 * Reads each legal page's full URL, short URL and title from string resources, using the given
 * Context. Each method maps every HtmlPage value to exactly one string.
 */
package com.elbenia.crnews.legal

import android.content.Context
import com.elbenia.crnews.R
import com.elbenia.crnews.legal.HtmlPage.PRIVACY_POLICY
import com.elbenia.crnews.legal.HtmlPage.TERMS_OF_SERVICE

internal class LegalInfoProviderImpl(private val context: Context) : LegalInfoProvider {
    /**
     * The when has no else branch. Adding an HtmlPage constant therefore stops compilation until
     * all three methods handle it.
     */
    override fun getUrl(htmlPage: HtmlPage): String {
        return when (htmlPage) {
            PRIVACY_POLICY -> context.getString(R.string.url_privacy)
            TERMS_OF_SERVICE -> context.getString(R.string.url_terms)
        }
    }

    /**
     * Only shown in the fallback message when no browser can open the full URL.
     */
    override fun getShortUrl(htmlPage: HtmlPage): String {
        return when (htmlPage) {
            PRIVACY_POLICY -> context.getString(R.string.privacy_policy_short_url)
            TERMS_OF_SERVICE -> context.getString(R.string.tos_short_url)
        }
    }

    override fun getToolbarTitle(htmlPage: HtmlPage): String {
        return when (htmlPage) {
            PRIVACY_POLICY -> context.getString(R.string.privacy_policy)
            TERMS_OF_SERVICE -> context.getString(R.string.terms_of_service)
        }
    }
}

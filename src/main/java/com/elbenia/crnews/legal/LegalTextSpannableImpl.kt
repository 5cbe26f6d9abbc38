/*
 * Finds the localized names of the terms and privacy pages inside a given text and covers each
 * with a LegalTextClick span. The span opens the matching LegalPage.
 */
package com.elbenia.crnews.legal

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import com.elbenia.crnews.R
import com.elbenia.crnews.legal.HtmlPage.PRIVACY_POLICY
import com.elbenia.crnews.legal.HtmlPage.TERMS_OF_SERVICE

internal class LegalTextSpannableImpl(private val context: Context) : LegalTextSpannable {

    /**
     * Keys are resource strings read once at construction, so they must match the wording used in
     * the text passed in.
     */
    private val urlsMap = mapOf(
        context.getString(R.string.terms) to TERMS_OF_SERVICE,
        context.getString(R.string.privacy_policy) to PRIVACY_POLICY
    )

    override fun getFormattedLegalInfoText(text: String): SpannableString {
        return formatText(urlsMap, text)
    }

    private fun formatText(urlsMap: Map<String, HtmlPage>, text: String): SpannableString {
        val spanText = SpannableString(text)
        // make the first occurrence of each link text clickable
        for ((linkText, referencedPage) in urlsMap) {
            // Example: in "Read the Terms and Privacy Policy", the key "Terms" is found at 9. The
            // span then covers 9 to 14.
            val startPosition = text.indexOf(linkText)
            // A name missing from the text gets no span and raises no error. The text is returned
            // as it was there.
            if (startPosition >= 0) {
                spanText.setSpan(
                    LegalTextClick(context, LegalPage(context,referencedPage)),
                    startPosition,
                    startPosition + linkText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return spanText
    }
}

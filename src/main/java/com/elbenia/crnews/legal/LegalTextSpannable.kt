/*
 * Turns a plain legal text into one in which page names can be tapped.
 */
package com.elbenia.crnews.legal

import android.content.Context
import android.text.SpannableString

interface LegalTextSpannable {

    fun getFormattedLegalInfoText(text: String): SpannableString

    companion object {

        fun create(context: Context): LegalTextSpannable {
            return LegalTextSpannableImpl(context)
        }
    }
}

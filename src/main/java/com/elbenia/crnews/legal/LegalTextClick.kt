/*
 * A clickable text span that opens its LegalPage when tapped and is drawn in cr_orange.
 */
package com.elbenia.crnews.legal

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.elbenia.crnews.R

internal class LegalTextClick(
    private val context: Context,
    private val legalPage: LegalPage
) : ClickableSpan() {

    override fun onClick(widget: View) {
        legalPage.open()
    }

    /**
     * super is not called, so the span keeps no link colour and no underline from ClickableSpan;
     * only the text colour changes.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = context.resources.getColor(R.color.cr_orange)
    }
}

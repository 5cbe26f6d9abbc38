/*
 * What the legal info presenter may ask its screen to do.
 */
package com.elbenia.crnews.legal

interface LegalInfoView {

    fun openUrlInBrowser(htmlPage : HtmlPage)
    fun dismiss()
}

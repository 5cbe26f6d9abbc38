/*
 * Passes clicks straight back to the view, opening the chosen page or closing the dialog.
 */
package com.elbenia.crnews.legal

internal class LegalInfoPresenterImpl(private val view: LegalInfoView) : LegalInfoPresenter {


    override fun onUrlClick(htmlPage: HtmlPage) {
        view.openUrlInBrowser(htmlPage)
    }
    override fun onCloseClick() { view.dismiss() }
}

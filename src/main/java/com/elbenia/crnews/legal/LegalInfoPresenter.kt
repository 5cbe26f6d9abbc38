/*
 * The presenter contract for the legal info dialog, with a factory that hands out the default
 * implementation.
 */
package com.elbenia.crnews.legal

interface LegalInfoPresenter {

    fun onUrlClick(htmlPage: HtmlPage)
    fun onCloseClick()
    companion object {
        fun create(view: LegalInfoView): LegalInfoPresenter = LegalInfoPresenterImpl(view)
    }
}

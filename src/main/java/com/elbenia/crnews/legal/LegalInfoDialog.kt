/*
 * A borderless dialog showing privacy and terms links, a close button and the app version. Clicks
 * go to a LegalInfoPresenter. The presenter calls back through LegalInfoView, either to open a
 * LegalPage or to dismiss the dialog.
 */
package com.elbenia.crnews.legal

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.elbenia.crnews.BuildConfig
import com.elbenia.crnews.R

class LegalInfoDialog(context: Context): Dialog(context), LegalInfoView {

    /**
     * Created before init runs, which works because the presenter only keeps the reference and
     * uses it when a click arrives.
     */
    private val presenter = LegalInfoPresenter.create(this)

    /**
     * The title feature must be requested before setContentView, or requestWindowFeature throws.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Removes the default dialog window background, so only the inflated layout is drawn.
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        setContentView(R.layout.layout_legal_info)
    }

    /**
     * Listeners are set here, once the dialog's views exist in an attached window. A dialog shown
     * again has them set again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        findViewById<TextView>(R.id.text_privacy).setOnClickListener { presenter.onUrlClick(HtmlPage.PRIVACY_POLICY) }
        findViewById<TextView>(R.id.text_tos).setOnClickListener { presenter.onUrlClick(HtmlPage.TERMS_OF_SERVICE) }
        findViewById<ImageView>(R.id.button_close).setOnClickListener { presenter.onCloseClick() }
        // Version name and code fill the placeholders of app_version.
        findViewById<TextView>(R.id.text_version).text = String.format(context.getString(R.string.app_version), BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
    }

    override fun openUrlInBrowser(htmlPage: HtmlPage) {
        LegalPage(context, htmlPage).open()
    }

}

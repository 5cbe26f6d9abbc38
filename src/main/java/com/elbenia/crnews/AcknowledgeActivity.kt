/*
 * Shows the acknowledgement screen that must be confirmed before the app moves on to
 * HandsetActivity. onCreate inflates the layout and then fills the legal text with tappable links
 * built by LegalTextSpannable. It also switches the window to draw its own system bar background
 * on Lollipop and later. Tapping the acknowledge button records acceptance through
 * AcceptedTosStore before the next screen starts.
 */
package com.elbenia.crnews

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.WindowManager
import android.widget.TextView
import com.elbenia.crnews.legal.AcceptedTosStore
import com.elbenia.crnews.legal.LegalTextSpannable

class AcknowledgeActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_acknowledge)

        setupAcknowledgeText()
        setupLegalText()

        // Both flags exist only from Lollipop, so the check keeps the calls off older versions,
        // where they would fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(@Suppress("DEPRECATION")
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    private fun setupAcknowledgeText() {
        val acknowledgeButton = findViewById<TextView>(R.id.acknowledge_button)
        // Acceptance is saved before the new activity starts. finish() then removes this screen
        // from the back stack, so pressing Back from HandsetActivity does not return here.
        acknowledgeButton.setOnClickListener {
            AcceptedTosStore.create(this).acceptTos()
            startActivity(Intent(this, HandsetActivity::class.java))
            finish()
        }
    }

    private fun setupLegalText() {
        val legalText = findViewById<TextView>(R.id.legal_text)
        val legalTextSpannable = LegalTextSpannable.create(this)
        val text = getString(R.string.legal_text)
        legalText.text = legalTextSpannable.getFormattedLegalInfoText(text)
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, and
        // the legal links would not respond.
        legalText.movementMethod = LinkMovementMethod.getInstance()
    }
}

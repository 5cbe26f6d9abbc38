/*
 * Names the two legal pages the legal classes can open.
 */
package com.elbenia.crnews.legal

enum class HtmlPage {

    PRIVACY_POLICY, TERMS_OF_SERVICE
}

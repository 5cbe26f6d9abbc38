package com.elbenia.crnews.legal

/**
 * Key for both reads and writes in "terms_of_service". Renaming it forgets earlier acceptances.
 */
internal const val KEY_ACCEPTED_TOS = "accepted_tos"

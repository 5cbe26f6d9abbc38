/*
 * Stores one yes/no flag in a private preferences file named "terms_of_service", recording whether
 * terms were accepted. Instances come only from create(), which opens that file.
 */
package com.elbenia.crnews.legal

import android.content.Context
import android.content.SharedPreferences

internal const val KEY_ACCEPTED_TOS = "accepted_tos"

class AcceptedTosStore private constructor(private val sharedPreferences: SharedPreferences) {


    /**
     * Returns false until acceptTos has been called once. No terms version is stored, so any
     * earlier acceptance counts.
     */
    fun hasAcceptedAnyTos(): Boolean {
        return sharedPreferences.getBoolean(KEY_ACCEPTED_TOS, false)
    }

    fun acceptTos() {
        sharedPreferences.edit().putBoolean(KEY_ACCEPTED_TOS, true).apply()
    }

    companion object {
        fun create(context: Context): AcceptedTosStore {
            val sharedPreferences = context.getSharedPreferences("terms_of_service", Context.MODE_PRIVATE)
            return AcceptedTosStore(sharedPreferences)
        }
    }

}

/*
 * Runs the consent flow in two asynchronous steps, first the consent information update and then
 * the form if one is required, and funnels both outcomes into onDone.
 */
package com.dalridex.helpers

import android.app.Activity
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

object UMPHelper {
    // Users younger than this are tagged as under the age of consent, the same age under which
    // MyApplication.setUserAge tags ads for child-directed treatment.
    private const val AGE_OF_CONSENT = 16

    /**
     * Asks for the consent state, shows the consent form when one is required and then calls
     * onDone once, with the error message or "" when there was none.
     */
    fun setupGDPRConsent(activity: Activity, userAge: Int, testDeviceHash: String, onDone: (String) -> Unit) {
        // e.g. userAge 15 sets the under-age tag and userAge 16 does not.
        val params = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(userAge < AGE_OF_CONSENT)
        // With an empty hash the request carries no debug settings.
        if (testDeviceHash.isNotEmpty()) {
            params.setConsentDebugSettings(
                ConsentDebugSettings.Builder(activity).addTestDeviceHashedId(testDeviceHash).build()
            )
        }
        UserMessagingPlatform.getConsentInformation(activity).requestConsentInfoUpdate(activity, params.build(),
            {
                // Runs only after the update succeeds; a failed update skips the form and reports
                // its message directly.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                    onDone(formError?.message ?: "")
                }
            },
            { requestError -> onDone(requestError.message) })
    }
}

/* Stand-in for the consent SDK, which no registry here serves: consent answers at once that no form is required. */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}

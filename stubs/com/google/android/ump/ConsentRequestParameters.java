/* Stand-in for the consent SDK, which no registry here serves: consent answers at once that no form is required. */
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        /**
         * Both setters ignore their arguments here.
         */
        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}

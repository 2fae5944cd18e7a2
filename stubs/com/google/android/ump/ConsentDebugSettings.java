/* Stand-in for the consent SDK, which no registry here serves: consent answers at once that no form is required. */
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * The ID is ignored here, unlike in the consent SDK.
         */
        public Builder addTestDeviceHashedId(String hashedId) {
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}

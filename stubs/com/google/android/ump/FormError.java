/* Stand-in for the consent SDK, which no registry here serves: consent answers at once that no form is required. */
package com.google.android.ump;

public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

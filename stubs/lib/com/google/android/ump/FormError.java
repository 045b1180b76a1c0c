/*
 * STAND-IN for the UMP SDK's error (not served). See UserMessagingPlatform.
 */
package com.google.android.ump;

public final class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

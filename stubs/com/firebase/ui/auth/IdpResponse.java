/* Stand-in for FirebaseUI's IdpResponse (not served here): the result of SignInStandInActivity. */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private final FirebaseUiException error;

    IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    /** Null where the person backed out of the sign-in screen. */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !resultIntent.hasExtra(SignInStandInActivity.EXTRA_PROVIDER)) {
            return null;
        }
        return new IdpResponse(null);
    }

    public FirebaseUiException getError() {
        return error;
    }
}

/*
 * Stand-in for Firebase Auth's error for an address with no account (not served here): the
 * FirebaseAuth stand-in fails an e-mail sign-in with it.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidUserException extends FirebaseException {
    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}

/*
 * Stand-in for FirebaseUI's AuthUI (not served here; the sign-in service itself is not rebuilt):
 * the built Intent opens SignInStandInActivity, where the provider account's e-mail is typed.
 */
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.List;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {
        private final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }

        public static class FacebookBuilder {
            public IdpConfig build() {
                return new IdpConfig("facebook.com");
            }
        }
    }

    public static class SignInIntentBuilder {
        private List<IdpConfig> providers;

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            this.providers = providers;
            return this;
        }

        public Intent build() {
            // Only the first provider in the list is passed on, unlike FirebaseUI, which offers
            // every provider in the list.
            return new Intent(SignInStandInActivity.ACTION).putExtra(SignInStandInActivity.EXTRA_PROVIDER, providers.get(0).providerId);
        }
    }
}

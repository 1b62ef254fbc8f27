/*
 * Stand-in for Firebase Auth (not served here): e-mail and password accounts kept in memory for
 * the app's process, and the signed-in user. Results come back as Tasks of play-services-tasks;
 * auth state listeners are called on the main thread.
 */
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps accounts and the signed-in user in memory per application instance, where Firebase Auth
 * keeps them on its servers and on the device; every Task returned here is already complete.
 */
public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;
    private static Object application;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    /** One set of accounts per process: a new application instance starts with none. */
    public static synchronized FirebaseAuth getInstance() {
        Object current = ActivityThread.currentApplication();
        if (instance == null || application != current) {
            instance = new FirebaseAuth();
            application = current;
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        if (accounts.containsKey(email)) {
            // Fails with a plain Exception here, where Firebase Auth fails with
            // FirebaseAuthUserCollisionException.
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        if (password.length() < 6) {
            // Firebase Auth gives FirebaseAuthWeakPasswordException here; the stub gives a plain
            // Exception.
            return Tasks.forException(new Exception("The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email, null);
        accounts.put(email, user);
        passwords.put(email, password);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier."));
        }
        if (!password.equals(passwords.get(email))) {
            // A wrong password gives a plain Exception here, where Firebase Auth gives
            // FirebaseAuthInvalidCredentialsException.
            return Tasks.forException(new Exception("The password is invalid or the user does not have a password."));
        }
        return signIn(user);
    }

    /**
     * Signs in the account of an identity provider (the AuthUI stand-in's), creating it if new:
     * verified, named by the part of the address before @, with no password.
     */
    public Task<AuthResult> signInWithProvider(@NonNull String email) {
        FirebaseUser user = accounts.get(email);
        if (user == null) {
            user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email, email.split("@")[0]);
            user.sendEmailVerification();
            accounts.put(email, user);
        }
        return signIn(user);
    }

    public Task<Void> sendPasswordResetEmail(@NonNull String email) {
        if (email.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        if (!accounts.containsKey(email)) {
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        }
        // No mail is sent.
        return Tasks.forResult(null);
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(@NonNull final AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        currentUser = user;
        notifyListeners();
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            post(listener);
        }
    }

    private void post(final AuthStateListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }
}

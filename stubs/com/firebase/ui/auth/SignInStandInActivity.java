/*
 * Stand-in for FirebaseUI's sign-in screens (the provider's sign-in service is not rebuilt): the
 * person types the provider account's e-mail, which is signed in to the Auth stand-in, and the
 * screen finishes with RESULT_OK; Back finishes with RESULT_CANCELED and no response.
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

public class SignInStandInActivity extends Activity {
    static final String ACTION = "com.firebase.ui.auth.SIGN_IN";
    static final String EXTRA_PROVIDER = "provider";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String provider = getIntent().getStringExtra(EXTRA_PROVIDER);
        final EditText email = new EditText(this);
        email.setHint(provider);
        email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        Button signIn = new Button(this);
        signIn.setText(android.R.string.ok);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = email.getText().toString().trim();
                if (address.isEmpty()) {
                    email.setError(provider);
                    return;
                }
                FirebaseAuth.getInstance().signInWithProvider(address);
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_PROVIDER, provider));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(email);
        layout.addView(signIn);
        setContentView(layout);
    }
}

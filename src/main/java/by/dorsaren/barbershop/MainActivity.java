/*
 * Shows the email-and-password login screen with the app version and opens ActivityInfoPeluquero
 * after a successful sign-in. onCreate looks up the views, builds a Google sign-in client and the
 * FirebaseAuth instance into fields, then attaches the click listeners. Only the login button's
 * listener does any work: it sends the two fields to FirebaseAuth and turns the asynchronous
 * result into navigation or a field error.
 */
package by.dorsaren.barbershop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;

public class MainActivity extends AppCompatActivity {

    private static final int RC_SIGN_IN = 1;
    private static final String TAG = "Error";

    /**
     * Built in onCreate with the default sign-in options plus the email scope.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;

    private String correoDESTINO,correoASUNTO;
    private String correoMENSAJE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        TextView tvVersion = findViewById(R.id.tvVersion);
        final EditText correo = findViewById(R.id.etCorreo);
        final EditText pass = findViewById(R.id.etPass);

        final Button accesoUsuario = findViewById(R.id.btnLogin);
        final Button registroUsuario = findViewById(R.id.btnRegistro);
        Button olvidePass = findViewById(R.id.btnPassForgot);
        ImageButton accesoGoogle = findViewById(R.id.imgBtnGoogle);
        ImageButton accesoFace = findViewById(R.id.imgBtnFace);

        // The build's versionName is placed between "V " and the fixed suffix.
        tvVersion.setText("V " + getVersionName() + " pre-lanzamiento");

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();

        accesoUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Both fields must be non-empty. Whitespace counts as content, so a field holding
                // only spaces passes and is sent to the sign-in service.
                if (!correo.getText().toString().equals("") && !pass.getText().toString().equals("")) {

                    String c = correo.getText().toString();
                    final String p = pass.getText().toString();

                    // The sign-in service checks the password; no stored copy is read
                    mAuth.signInWithEmailAndPassword(c, p).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // The callback runs after the network call completes. view is still
                            // the clicked button, so its context launches the next screen with
                            // request code 0.
                            if (task.isSuccessful()) {
                                Intent intent = new Intent(view.getContext(), ActivityInfoPeluquero.class);
                                startActivityForResult(intent, 0);
                                Toast.makeText(getApplicationContext(), "Has iniciado sesion", Toast.LENGTH_SHORT).show();
                            } else if (task.getException() instanceof FirebaseAuthInvalidUserException) {
                                correo.setError("Correo incorrecto");
                            } else {
                                pass.setError("Contraseña incorrecta");
                            }
                        }
                    });
                }
                else{
                    // Reached when either field is empty, and no sign-in request is made.
                    Toast.makeText(getApplicationContext(), "Correo o contraseña no valida", Toast.LENGTH_SHORT).show();
                }
            }
        });

        registroUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        olvidePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        accesoGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Devuelve la version de la apk
     */
    public String getVersionName() {
        // BuildConfig is generated by the build from the module's versionName.
        return BuildConfig.VERSION_NAME;
    }
}

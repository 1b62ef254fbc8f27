/*
 * Signs a client in to the app, either with email and password checked against Firebase
 * Authentication or through the FirebaseUI Google and Facebook flows, and then opens
 * SelectBarberActivity. An email login goes through only for a verified address whose uid also has
 * a node under "Usuario" in the Realtime Database. A boolean remember-me flag in a private
 * SharedPreferences file lets onCreate skip the form: guardarEstado writes it, obtenerEstado reads
 * it, and a ticked checkbox overrides whatever value is passed in. The social buttons get their
 * click handlers from an auth-state listener that is registered only between onResume and onPause,
 * and their results come back through onActivityResult. A dialog sends password-reset emails.
 */
package by.dorsaren.barbershop;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import by.dorsaren.barbershop.model.Usuario;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Arrays;
import java.util.List;

public class LoginActivity extends AppCompatActivity {

    private EditText etCorreo, etPass;
    private Button   btnIniciar, btnRegistrar, btnPassForgot;
    private CheckBox cbRecordar;
    private TextView tvVersion;
    private ImageButton btnGoogle, btnFace;
    private ImageView ivMostrarPass;

    /**
     * Request code shared by both social sign-in launches; onActivityResult acts only on results
     * that carry it, so Google and Facebook end in the same branch.
     */
    private static final int REQUIEST_CODE = 1;

    private FirebaseAuth fAuth;
    /**
     * Added in onResume and removed in onPause, so it only receives callbacks while the screen is
     * in the foreground.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;
    private DatabaseReference databaseReference;
    private FirebaseUser fUser;

    /**
     * Last known checkbox state, kept by the checkbox listener so it can tell a new tick from an
     * untick.
     */
    private boolean isActivado;
    /**
     * visible() treats true as masked: the first call unmasks the password and sets this to false.
     */
    private boolean esVisible = true;
    /**
     * Holds the "estado" extra and stays false when the intent carries no extras.
     */
    private boolean estado = false;

    private Usuario usuario;

    /**
     * Private preferences file for the client flag, apart from the file the barber login uses, so
     * the two remembered sessions do not affect each other.
     */
    private static final String STRING_PREFERENCEUSUARIO = "misPreferenciasUsuario";
    private static final String ESTADO_PREFERENCEUSUARIO = "estadoPreferenciasUsuario";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        fAuth          = FirebaseAuth.getInstance();
        tvVersion      = findViewById(R.id.tvVersion);
        etCorreo       = findViewById(R.id.etCorreo);
        etPass         = findViewById(R.id.etPass);
        btnIniciar     = findViewById(R.id.btnLogin);
        ivMostrarPass  = findViewById(R.id.mostrarPass);
        btnRegistrar   = findViewById(R.id.btnRegistro);
        cbRecordar     = findViewById(R.id.btnRecordar);
        btnPassForgot  = findViewById(R.id.btnPassForgot);
        btnGoogle      = findViewById(R.id.btnGoogle);
        btnFace        = findViewById(R.id.btnFace);
        // Captured before the checkbox listener is attached, so the listener starts from the box's
        // layout state.
        isActivado     = cbRecordar.isChecked();
        usuario        = new Usuario();

        // The Google and Facebook buttons get their handlers only when Firebase reports an auth
        // state, which it does right after onResume adds this listener; until then those buttons
        // do nothing, and each later state change sets the same handlers again.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                btnGoogle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list holds only the Google provider, so this flow signs in with
                        // Google alone.
                        List<AuthUI.IdpConfig> providers = Arrays.asList(
                                new
                                        AuthUI.IdpConfig.GoogleBuilder().build());
                        Intent intent = AuthUI.getInstance()
                                .createSignInIntentBuilder()
                                .setAvailableProviders(providers)
                                .build();
                        // The result returns to onActivityResult under REQUIEST_CODE.
                        startActivityForResult(intent, REQUIEST_CODE);
                    }
                });

                btnFace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same flow as the Google button, with Facebook as the only provider.
                        List<AuthUI.IdpConfig> providers = Arrays.asList(new AuthUI.IdpConfig.FacebookBuilder().build());
                        Intent intent = AuthUI.getInstance()
                                .createSignInIntentBuilder()
                                .setAvailableProviders(providers)
                                .build();
                        startActivityForResult(intent, REQUIEST_CODE);
                    }
                });
            }
        };

        // An "estado" extra, which SelectActivity hands on only after a sign-out, is saved before
        // the flag is read below, so the sign-out clears a remembered session.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null){
            // getBoolean returns false when the key is absent, so extras without "estado" store
            // false, or true if the box is ticked, as guardarEstado prefers the checkbox.
            estado = mBundle.getBoolean("estado");
            guardarEstado(estado);
        }

        // Read after the extra is stored, so a false extra overrides a remembered true unless the
        // checkbox is ticked at this point.
        boolean estadoUser = obtenerEstado();
        //se pasa a la siguiente activitty si se activo el recordar datos del usuario
        if (estadoUser){
            startActivity(new Intent(getApplicationContext(),SelectBarberActivity.class));
            // finish() does not return from onCreate; the setup below still runs on the closing
            // activity.
            finish();
        }

        // With a version name of 1.2 the label reads "V 1.2 ALFA".
        tvVersion.setText("V " + getVersionName() + " ALFA");

        btnIniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para capturar el email e imprimir un errror aqui.!!!!!!
                String correo = etCorreo.getText().toString().trim();
                // Both fields are trimmed, so a password made only of spaces counts as empty and
                // surrounding spaces never reach Firebase.
                String pass   = etPass.getText().toString().trim();

                //Se indica que email o contraseña son requeridos al user.
                if (TextUtils.isEmpty(correo)){
                    etCorreo.setError(getString(R.string.requerido));
                    return;
                }else if (TextUtils.isEmpty(pass)){
                    etPass.setError(getString(R.string.requerido));
                    return;
                }else if (pass.length() < 6){
                    etPass.setError(getString(R.string.requisitoPass));
                    return;
                }

                // The outcome arrives in the completion listener; nothing after this call waits
                // for it.
                fAuth.signInWithEmailAndPassword(correo,pass)
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()){
                                    // Read from fAuth once the sign-in task has succeeded.
                                    fUser = fAuth.getCurrentUser();
                                    databaseReference = FirebaseDatabase.getInstance().getReference();
                                    // Unverified addresses stop here with an error toast even
                                    // though the password was accepted.
                                    if (fUser.isEmailVerified()){
                                        try{
                                            // Read once: a listener that stayed attached would log
                                            // in again on every later change to that node.
                                            databaseReference.child("Usuario").child(fUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                    // An authenticated account whose uid has no client
                                                    // record is refused with a toast and stays on this
                                                    // screen.
                                                    if (dataSnapshot.exists()){
                                                        Toast.makeText(LoginActivity.this, getString(R.string.initLogin), Toast.LENGTH_SHORT).show();
                                                        // Passing false still stores true when the box is
                                                        // ticked, because guardarEstado prefers the
                                                        // checkbox; unticked, the flag is cleared.
                                                        guardarEstado(false);
                                                        // CLEAR_TOP with SINGLE_TOP reuses a
                                                        // SelectBarberActivity already on the back stack and
                                                        // drops the activities above it instead of stacking
                                                        // a new copy.
                                                        startActivity(new Intent(LoginActivity.this, SelectBarberActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                                        finish();
                                                    }else{
                                                        Toast.makeText(LoginActivity.this,getString(R.string.userLose),Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                    Toast.makeText(LoginActivity.this,getString(R.string.error) + databaseError.getMessage(),Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            databaseReference.onDisconnect();
                                        }catch (NullPointerException e){
                                            Toast.makeText(LoginActivity.this,getString(R.string.error) + e.getMessage(),Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        Toast.makeText(LoginActivity.this,getString(R.string.error) + getString(R.string.emailNoVerify),Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else
                                    Toast.makeText(LoginActivity.this,getString(R.string.error) + task.getException().getMessage(),Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });

        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), registroActivity.class);
                startActivity(intent);
            }
        });

        //Checkbox para recordar los datos del usuario en sesion.
        cbRecordar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Trace: box unticked, isActivado false; a tick leaves it checked and sets
                // isActivado true; the next tap unticks it, the forced setChecked(false) matches
                // the state already set, and isActivado returns to false. So isActivado follows
                // the box.
                if (isActivado){
                    cbRecordar.setChecked(false);
                }
                isActivado = cbRecordar.isChecked();
            }
        });


        //RECUPERAR CONTRASEÑA
        btnPassForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Se crea el Dialogo pero antes necesitamos un editText para que el user pueda
                // escribir su email para el envio del correo de recuperacion de contraseña.
                final EditText resertMail = new EditText(v.getContext());
                resertMail.setBackgroundResource(R.drawable.btn_redondo_border);
                resertMail.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                AlertDialog.Builder passwordResertDialog = new AlertDialog.Builder(v.getContext());
                passwordResertDialog.setIcon(R.drawable.reset);
                passwordResertDialog.setTitle(getString(R.string.passLose));
                passwordResertDialog.setMessage(getString(R.string.passRecovery));
                passwordResertDialog.setView(resertMail);

                //DialogInterface -- Interface del dialogo
                passwordResertDialog.setPositiveButton(getString(R.string.sennd), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //extraer el email y enviar el mail de recuperación.
                        try {
                            // Sent as typed, without trimming.
                            String mail = resertMail.getText().toString();
                            // The catch covers an argument the call rejects before returning a
                            // task; request failures arrive through the failure listener instead.
                            fAuth.sendPasswordResetEmail(mail).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    Toast.makeText(LoginActivity.this, getString(R.string.emailForRecoveryPass), Toast.LENGTH_SHORT).show();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(LoginActivity.this, getString(R.string.error) + getString(R.string.emailFailed) + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }catch (IllegalArgumentException e){
                            Toast.makeText(LoginActivity.this, getString(R.string.emailNull), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                //AGREGAR BOTON PERSONALIZADO para cancelar.
                passwordResertDialog.setNeutralButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //Vacio.
                    }
                });

                //Para mostrar el dialogo.
                passwordResertDialog.create().show();
            }
        });
    }

    //xxxxxxxxxxxx Guardamos las preferencias del usuario si tilda la opcion recordar xxxxxxxxxxxx
    public void guardarEstado(boolean valor){
        // A ticked box wins: the flag is stored as true; unticked, valor is stored. cbRecordar
        // must already be found, so this only works after the findViewById calls in onCreate.
        SharedPreferences preferencias = getSharedPreferences(STRING_PREFERENCEUSUARIO, Context.MODE_PRIVATE);
        if (cbRecordar.isChecked()) {
            // apply() updates the in-memory value at once and writes to disk in the background, so
            // obtenerEstado sees the new value immediately.
            preferencias.edit().putBoolean(ESTADO_PREFERENCEUSUARIO, cbRecordar.isChecked()).apply();
        }else{
            preferencias.edit().putBoolean(ESTADO_PREFERENCEUSUARIO, valor).apply();
        }
    }

    //Obtenemos la preferencia del usuario activada o no.
    public boolean obtenerEstado(){
        SharedPreferences preferences = getSharedPreferences(STRING_PREFERENCEUSUARIO, Context.MODE_PRIVATE);
        // Defaults to false, so a first launch always shows the form.
        return preferences.getBoolean(ESTADO_PREFERENCEUSUARIO, false);
    }

    //MOSTRAR PASSWORD
    public void visible(View view) {
        if (!esVisible) {
            etPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            esVisible = true;
            ivMostrarPass.setBackgroundResource(R.drawable.visibleoff1);

        } else {
            // HideReturnsTransformationMethod shows the characters as plain text.
            etPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            esVisible = false;
            ivMostrarPass.setBackgroundResource(R.drawable.visibleon1);
        }
    }

    private void inicializarFirebase(){
        FirebaseApp.initializeApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Firebase calls the listener right after it is added, which wires the social buttons.
        fAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing it keeps auth callbacks from reaching a paused screen.
        fAuth.removeAuthStateListener(mAuthListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code are ignored.
        if (requestCode == REQUIEST_CODE){
            // fromResultIntent gives null for a null intent, which is how a cancelled flow is told
            // apart below.
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK){
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                // guardarEstado(false) after this stores the checkbox state, so ticking
                // remember-me before a social login keeps the session.
                startActivity(new Intent(this, SelectBarberActivity.class));
                guardarEstado(false);
                Toast.makeText(this,getString(R.string.initLogin) + firebaseUser.getDisplayName(),Toast.LENGTH_SHORT).show();
                finish();
            }else if (response != null){
                // response is null when the user backs out of the sign-in flow
                Toast.makeText(this,getString(R.string.error) + response.getError().getErrorCode(),Toast.LENGTH_SHORT).show();
            }
        }
    }

    public String getVersionName(){
        // Taken from the build configuration, so the label follows each build's version name.
        return BuildConfig.VERSION_NAME;
    }
}

/*
 * Signs a barber in with email and password through Firebase Authentication and opens
 * AgendaBarberoActivity once the address is verified and the uid has a node under "Barbero" in the
 * Realtime Database. A remember-me boolean in its own private SharedPreferences file lets onCreate
 * jump straight to the agenda; guardarEstado stores exactly the value it is given, and a
 * successful login stores the checkbox state. onCreate saves any incoming "estado" extra and
 * checks the flag before it looks up any view. A dialog sends password-reset emails and a button
 * opens barber registration.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import by.dorsaren.barbershop.model.Barberia;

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

public class LoginBarberoActivity extends AppCompatActivity {

    private EditText etCorreo, etPass;
    private Button   btnIniciar, btnRegistrar, btnPassForgot;
    private CheckBox cbRecordar;
    private TextView tvVersion;
    private ImageView ivMostrarPass;

    private static final int REQUIEST_CODE = 100;
    private static final int REQUIEST_CODE1 = 666;

    private FirebaseAuth fAuth;
    private DatabaseReference databaseReference;
    private FirebaseUser fUser;

    private Barberia barberia;

    /**
     * Last known checkbox state, updated by the checkbox listener.
     */
    private boolean isActivado;
    /**
     * visible() treats true as masked: the first call shows the password and sets this to false.
     */
    private boolean esVisible = true;

    /**
     * Preferences file for the barber flag, apart from the client one, so each login keeps its own
     * remembered session.
     */
    private static final String STRING_PREFERENCE = "misPreferencias";
    private static final String ESTADO_PREFERENCE = "estadoPreferencias";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_barbero);

        // An "estado" extra, handed on by SelectActivity only after a sign-out, is saved before the
        // flag is read, as in the client login. A true flag goes straight to the agenda.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null){
            // A missing key reads as false. guardarEstado here does not touch cbRecordar, which is
            // still null at this point, so it can run before the views are found.
            guardarEstado(mBundle.getBoolean("estado"));
        }
        // Read after the extra is stored, so a false extra wins over a remembered true.
        boolean estadoUser = obtenerEstado();

        if (estadoUser){
            startActivity(new Intent(getApplicationContext(),AgendaBarberoActivity.class));
            // finish() does not end onCreate; the views and listeners below are still set up.
            finish();
        }

        fAuth          = FirebaseAuth.getInstance();
        barberia       = new Barberia();
        tvVersion      = findViewById(R.id.tvVersion);
        etCorreo       = findViewById(R.id.etCorreo);
        etPass         = findViewById(R.id.etPass);
        btnIniciar     = findViewById(R.id.btnLogin);
        ivMostrarPass  = findViewById(R.id.mostrarPass);
        btnRegistrar   = findViewById(R.id.btnRegistro);
        cbRecordar     = findViewById(R.id.btnRecordar);
        btnPassForgot  = findViewById(R.id.btnPassForgot);
        // Read before the listener is attached, so the listener starts from the box's layout
        // state.
        isActivado     = cbRecordar.isChecked();

        // A version name of 1.2 gives "V 1.2 ALFA".
        tvVersion.setText("V " + getVersionName() + " ALFA");

        btnIniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para capturar el email e imprimir un errror aqui.!!!!!!
                String correo = etCorreo.getText().toString().trim();
                // Both fields are trimmed, so a password of only spaces counts as empty.
                String pass   = etPass.getText().toString().trim();

                //Se indica que email o contraseña son requeridos al user.
                if (TextUtils.isEmpty(correo)){
                    etCorreo.setError(getString(R.string.requerido));
                    return;
                }else if (TextUtils.isEmpty(pass)){
                    etPass.setError(getString(R.string.requerido));
                    return;
                }else if (pass.length() < 6){
                    // Uses passRequisitos, a different string resource from the client screen's
                    // requisitoPass.
                    etPass.setError(getString(R.string.passRequisitos));
                    return;
                }

                // The outcome arrives in the completion listener; nothing after this call waits
                // for it.
                fAuth.signInWithEmailAndPassword(correo,pass)
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()){
                                    fUser = fAuth.getCurrentUser();
                                    databaseReference = FirebaseDatabase.getInstance().getReference();
                                    // Unverified addresses stop here with an error toast although
                                    // the password was accepted.
                                    if (fUser.isEmailVerified()){
                                        try{
                                            // Read once: a listener that stayed attached would log
                                            // in again on every later change to that node.
                                            databaseReference.child("Barbero").child(fUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                    // An authenticated account without a barber record
                                                    // gets a toast and stays on this screen.
                                                    if (dataSnapshot.exists()){
                                                        Toast.makeText(LoginBarberoActivity.this, getString(R.string.initLogin), Toast.LENGTH_SHORT).show();
                                                        // Stores exactly the box's state, so an unticked box
                                                        // clears any earlier remembered session.
                                                        guardarEstado(cbRecordar.isChecked());
                                                        // No back-stack flags here, unlike the client login;
                                                        // finish() alone removes this screen.
                                                        startActivity(new Intent(getApplicationContext(), AgendaBarberoActivity.class));
                                                        finish();
                                                    }else{
                                                        Toast.makeText(LoginBarberoActivity.this,getString(R.string.userLose),Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                    Toast.makeText(LoginBarberoActivity.this,getString(R.string.error) + databaseError.getMessage(),Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            databaseReference.onDisconnect();
                                        }catch (NullPointerException e){
                                            Toast.makeText(LoginBarberoActivity.this,getString(R.string.error) + e.getMessage(),Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        Toast.makeText(LoginBarberoActivity.this,getString(R.string.error) + getString(R.string.emailNoVerify),Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else {
                                    // Failed sign-ins show the message from Firebase's exception.
                                    Toast.makeText(LoginBarberoActivity.this,getString(R.string.error) + task.getException().getMessage(),Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });

        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), RegistroBarberoActivity.class);
                startActivity(intent);
            }
        });

        //Checkbox para recordar los datos del usuario en sesion.
        cbRecordar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Trace: box unticked, isActivado false; a tick keeps it checked and sets
                // isActivado true; the next tap unticks it, setChecked(false) matches the state
                // already set, and isActivado returns to false, so it follows the box.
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
                            // task; request failures reach the failure listener instead.
                            fAuth.sendPasswordResetEmail(mail).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    Toast.makeText(LoginBarberoActivity.this, getString(R.string.emailForRecoveryPass), Toast.LENGTH_SHORT).show();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(LoginBarberoActivity.this, getString(R.string.error) + getString(R.string.emailFailed) + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }catch (IllegalArgumentException e){
                            Toast.makeText(LoginBarberoActivity.this, getString(R.string.emailNull), Toast.LENGTH_SHORT).show();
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
        SharedPreferences preferencias = getSharedPreferences(STRING_PREFERENCE, Context.MODE_PRIVATE);
        // Writes valor as given; apply() updates memory at once, so obtenerEstado sees it straight
        // away.
        preferencias.edit().putBoolean(ESTADO_PREFERENCE, valor).apply();
    }

    //Obtenemos la preferencia del usuario activada o no.
    public boolean obtenerEstado(){
        SharedPreferences preferences = getSharedPreferences(STRING_PREFERENCE, Context.MODE_PRIVATE);
        // Defaults to false, so a first launch always shows the form.
        return preferences.getBoolean(ESTADO_PREFERENCE, false);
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

    public String getVersionName(){
        // Taken from the build configuration, so the label follows each build's version name.
        return BuildConfig.VERSION_NAME;
    }
}

/*
 * Registers a new account. The button handler reads seven fields, checks them in a fixed order and
 * stops at the first failure, marking that field with setError or a toast. When every check passes
 * it fills a Usuario with lowercased values, creates the Firebase Auth account with the typed
 * email and password, sends a verification mail, writes the Usuario under Usuario/<uid> in the
 * Realtime Database and opens LoginActivity. The validation helpers live inside the anonymous
 * click listener, so only onClick can call them, and address is the only field that may be left
 * empty.
 */
package by.dorsaren.barbershop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import by.dorsaren.barbershop.model.Usuario;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class registroActivity extends AppCompatActivity{

    private EditText etNombre, etApellido, etCorreo, etPassR, etPassConfir, etAddress, etTlfn;
    private FirebaseAuth fAuth;
    private FirebaseUser fUser;
    private FirebaseDatabase firebaseDatabase;
    private DatabaseReference databaseReference;
    private static final int REQUIEST_CODE = 150;
    private String newCorreo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro);

        // Shared by the click handler and its completion callback, which reads the new user back
        // from it.
        fAuth = FirebaseAuth.getInstance();
        Button btnReg = findViewById(R.id.btnLoginR);
        etNombre = findViewById(R.id.etNombre);
        etApellido = findViewById(R.id.etApellido);
        etTlfn = findViewById(R.id.etTlfn);
        etAddress = findViewById(R.id.etAddress);
        etCorreo = findViewById(R.id.etCorreo);
        etPassR = findViewById(R.id.etPassR);
        etPassConfir = findViewById(R.id.etPassRConfir);

        // Runs before the listener is set; the databaseReference it stores is replaced inside the
        // auth callback.
        inicializarFirebase();

        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nombre = etNombre.getText().toString();
                String apellido = etApellido.getText().toString();
                String tlfn = etTlfn.getText().toString();
                String address = etAddress.getText().toString();
                String correo = etCorreo.getText().toString();
                String pass = etPassR.getText().toString();
                String passConfir = etPassConfir.getText().toString();
                Usuario uReg = new Usuario();

                // Address is not part of this check, so it may be empty; if any of the other six
                // is empty, control goes to validacion instead.
                if (!nombre.equals("") && !apellido.equals("") && !tlfn.equals("") && !correo.equals("") && !pass.equals("") && !passConfir.equals("")) {
                    // A name containing any of | @ # $ % € & is rejected, and the field shows
                    // those characters as its error; the surname check below works the same way.
                    if (!nombre.contains("@") && !nombre.contains("|") && !nombre.contains("#") && !nombre.contains("$") && !nombre.contains("%") && !nombre.contains("€") && !nombre.contains("&")) {
                        if (!apellido.contains("@") && !apellido.contains("|") && !apellido.contains("#") && !apellido.contains("$") && !apellido.contains("%") && !apellido.contains("€") && !apellido.contains("&")) {
                            // Checks run in this order and only the first failing one is reported:
                            // phone, email, password rules, then password match. For example, a
                            // valid phone with "ana@mail" stops at the email check and the
                            // password is never looked at.
                            if (!isNumeric(tlfn)){
                                etTlfn.setError(getString(R.string.noValid));
                            } else if (!validarCorreo(correo)){
                                etCorreo.setError(getString(R.string.noValid));
                            }else if (!validarPass(pass)){
                                Toast.makeText(getApplicationContext(), getString(R.string.passRequisitos), Toast.LENGTH_LONG).show();
                                etPassR.setError(getString(R.string.noValid));
                            }else if (!pass.equals(passConfir)){
                                Toast.makeText(getApplicationContext(), getString(R.string.passNoEquals), Toast.LENGTH_LONG).show();
                                etPassConfir.setError(getString(R.string.noValid));
                            }else {
                                // Text fields are lowercased before storing; the phone is kept as
                                // typed.
                                uReg.setNombre(nombre.toLowerCase());
                                uReg.setApellido(apellido.toLowerCase());
                                uReg.setTlfn(tlfn);
                                uReg.setAddress(address.toLowerCase());
                                uReg.setCorreo(correo.toLowerCase());

                                //Reemplazar para hacer un limpiao del correo y que no de error los puntos
                                for (int i = 0; i < uReg.getCorreo().length(); i++){
                                    newCorreo = uReg.getCorreo().replace(".", "");
                                    newCorreo = newCorreo.replace("[", "");
                                    newCorreo = newCorreo.replace("]", "");
                                    newCorreo = newCorreo.replace("$", "");
                                    uReg.setCorreo(newCorreo);
                                }

                                //Registramos el usuario en firebaseAuth
                                fAuth.createUserWithEmailAndPassword(correo, pass).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(@NonNull Task<AuthResult> task) {
                                        if (task.isSuccessful()) {
                                            fUser = fAuth.getCurrentUser();
                                            // Neither the verification mail nor the setValue below
                                            // is awaited; the toasts and the move to LoginActivity
                                            // happen right away.
                                            fUser.sendEmailVerification();
                                            Toast.makeText(registroActivity.this, getString(R.string.emailConfir), Toast.LENGTH_SHORT).show();
                                            // The uid is that of the user
                                            // createUserWithEmailAndPassword has just signed in,
                                            // so the record's key and its uid field are the same
                                            // value.
                                            uReg.setUid(fAuth.getUid());   //nos aseguramos de que se registre el mismo id de usuario
                                            databaseReference = FirebaseDatabase.getInstance().getReference();
                                            databaseReference.child("Usuario").child(fAuth.getUid()).setValue(uReg);
                                            Toast.makeText(registroActivity.this, getString(R.string.userAdd), Toast.LENGTH_SHORT).show();
                                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                            finish();
                                        } else {
                                            // On failure the screen stays open with the fields as
                                            // typed.
                                            Toast.makeText(registroActivity.this, getString(R.string.error) + task.getException().getMessage(), Toast.LENGTH_SHORT).show();

                                        }
                                    }

                                });
                            }
                        }else {
                            etApellido.setError("|@#$%€&");
                        }
                    }else {
                        etNombre.setError("|@#$%€&");
                    }
                } else {
                    validacion();
                }
            }

            // Marks every empty required field at once, unlike the chained checks in onClick,
            // which stop at the first failure; the caller ignores the return value.
            private boolean validacion() {
                String nombre = etNombre.getText().toString();
                String apellido   = etApellido.getText().toString();
                String tlfn      = etTlfn.getText().toString();
                String correo    = etCorreo.getText().toString();
                String pass      = etPassR.getText().toString();
                String confirPass  = etPassConfir.getText().toString();

                    if(nombre.equals("")) {
                        etNombre.setError(getString(R.string.requerido));
                    }
                    if(apellido.equals("")) {
                        etApellido.setError(getString(R.string.requerido));
                    }
                    if(tlfn.equals("")){
                        etTlfn.setError(getString(R.string.requerido));
                    }
                    if(correo.equals("")) {
                        etCorreo.setError(getString(R.string.requerido));
                    }
                    if(pass.equals("")){
                        etPassR.setError(getString(R.string.requerido));
                    }
                    if(confirPass.equals("")) {
                        etPassConfir.setError(getString(R.string.requerido));
            }
            return true;
            }

            private boolean validarPass(String pass) {
                boolean minuscula = false;
                boolean mayuscula = false;
                boolean especiales = false;
                boolean enterosPass = false;
                boolean longPass = false;
                // A password passes only if it has a lowercase letter, an uppercase letter, a
                // digit, one of . @ | # $ % € &, and more than 6 characters. For example,
                // "Abcde1." has 7 characters and passes, while "Abc1.x" has 6 and fails.
                for (int i = 0; i < pass.length(); i++){
                    Character c = pass.charAt(i);

                    if (Character.isLowerCase(c)){
                        minuscula = true;
                    }
                    if (Character.isUpperCase(c)){
                        mayuscula = true;
                    }
                    // This test and the length test below look at the whole password, not at c, so
                    // they give the same result on every pass of the loop.
                    if (pass.contains(".") || pass.contains("@") || pass.contains("|") || pass.contains("#") || pass.contains("$") || pass.contains("%") || pass.contains("€") || pass.contains("&")){
                        especiales = true;
                    }
                    if (pass.length() > 6){
                        longPass = true;
                    }
                    try {
                        // A character counts as a digit when parseInt accepts it; any other
                        // character throws and is only logged.
                        Integer.parseInt(c.toString());
                        enterosPass = true;
                    }catch (NumberFormatException e){
                        Log.println(1, "Contraseña", e.toString());
                    }
                }
                return (minuscula == true && mayuscula == true && especiales == true && enterosPass == true && longPass == true) ? true : false;
            }

            private boolean validarCorreo(String correo) {
                String pattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                        + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
                Pattern p = Pattern.compile(pattern);
                Matcher m = p.matcher(correo);

                // Because the pattern starts with ^ and ends with $, find succeeds only on a full
                // match here.
                return m.find();
            }

            // True only for exactly nine characters that Integer.parseInt accepts: "612345678"
            // passes, "61234567" fails on length and "61234567a" on parsing. A leading + or - is
            // accepted by parseInt and counts as one of the nine.
            private boolean isNumeric(String strNum) {
                try{
                    Integer.parseInt(strNum);
                    if (strNum.length() == 9){
                        return true;
                    }
                }catch (NumberFormatException e){
                    return false;
                }
                return false;
            }

        });

    }
    private void inicializarFirebase() {
        // The default Firebase app is initialised before getInstance is asked for the database.
        FirebaseApp.initializeApp(this);
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference();
    }
}

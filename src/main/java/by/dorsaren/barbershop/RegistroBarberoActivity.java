/*
 * Registers a barber. It collects shop and personal details, checks them in a fixed order, creates
 * a FirebaseAuth account, sends a verification email and stores a Barberia record under
 * Barbero/<uid> in the Realtime Database, then moves to LoginBarberoActivity. The register
 * button's listener drives this flow and calls the private validators, and fAuth is shared by that
 * listener and its completion callback. cargarImagen and onActivityResult form a separate path
 * that only previews a picked photo in the ImageView.
 */
package by.dorsaren.barbershop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import by.dorsaren.barbershop.model.Barberia;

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

public class RegistroBarberoActivity extends AppCompatActivity {

    private static final int REQUIEST_CODE = 150;

    private Button btnRegistrar,btnAddImagen;

    private FirebaseAuth fAuth;
    private EditText etNombre,etTlfn,etCorreo,etPass,etPassConfir,etNombreBarberia,etAddress;
    private ImageView imagen;


    private FirebaseDatabase firebaseDatabase;
    private DatabaseReference databaseReference;

    /**
     * Set only after createUserWithEmailAndPassword succeeds, from the account that call has just
     * signed in.
     */
    private FirebaseUser fUser;

    /**
     * Holds the lowercased email with '.', '[', ']' and '$' removed, which is the form written
     * into the Barberia record.
     */
    private String newCorreo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registro_barbero);

        fAuth = FirebaseAuth.getInstance();

        btnRegistrar = findViewById(R.id.btnLoginR);

        btnAddImagen = findViewById(R.id.btnAddFoto);

        imagen = findViewById(R.id.ivImagen);

        etNombreBarberia = findViewById(R.id.etNombreBarberia);
        etNombre = findViewById(R.id.etNombreBarbero);
        etTlfn = findViewById(R.id.etTlfnBarberia);
        etAddress = findViewById(R.id.etAddressBarberia);
        etCorreo = findViewById(R.id.etCorreoBarbero);
        etPass = findViewById(R.id.etPassBarbero);
        etPassConfir = findViewById(R.id.etPassRConfirBarbero);

        inicializarFirebase();

        btnAddImagen.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                cargarImagen();
            }
        });

        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nombreBarberia = etNombreBarberia.getText().toString();
                String nombre = etNombre.getText().toString();
                String tlfn = etTlfn.getText().toString();
                String address = etAddress.getText().toString();
                String correo = etCorreo.getText().toString();
                String pass = etPass.getText().toString();
                String passConfir = etPassConfir.getText().toString();


                final Barberia barberia = new Barberia();

                // Only the barber name, phone, email and both password fields are required, so the
                // shop name and address may be empty. validacion flags every empty required field
                // at once.
                if (nombre.equals("") ||
                        tlfn.equals("") ||
                        correo.equals("") ||
                        pass.equals("") ||
                        passConfir.equals("")){
                    validacion();
                }else {

                    // Any of these seven symbols in the barber name blocks registration, and the
                    // error text lists them.
                    if (nombre.contains("@") || nombre.contains("|") || nombre.contains("#")
                            ||nombre.contains("$") ||nombre.contains("%") || nombre.contains("€") || nombre.contains("&")){
                        etNombre.setError("|@#$%€&");
                    } else {

                        // After the name check, the checks run in this order and only the first
                        // failing one is flagged: phone, email format, password strength, then the
                        // confirmation match.
                        if (!isNumeric(tlfn)) {
                            etTlfn.setError(getString(R.string.noValid));
                        }else if (!validarCorreo(correo)){
                            etCorreo.setError(getString(R.string.noValid));
                        }else if (!validarPass(pass)){
                            Toast.makeText(getApplicationContext(),getString(R.string.passRequisitos), Toast.LENGTH_LONG).show();
                            etPass.setError(getString(R.string.noValid));
                        } else if (!pass.equals(passConfir)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.passNoEquals), Toast.LENGTH_LONG).show();
                            etPassConfir.setError(getString(R.string.noValid));
                        } else {

                            // The text fields are stored lowercased, but the phone is kept as
                            // entered.
                            barberia.setNombre(nombre.toLowerCase());
                            barberia.setNombreBarberia(nombreBarberia.toLowerCase());
                            barberia.setTlfn(tlfn);
                            barberia.setAddress(address.toLowerCase());
                            barberia.setCorreo(correo.toLowerCase());

                            for (int i = 0; i < barberia.getCorreo().length(); i++) {
                                newCorreo = barberia.getCorreo().replace(".", "").replace("[", "").replace("]", "").replace("$", "");
                                barberia.setCorreo(newCorreo);
                            }

                            // The account is created with the email as typed, not with the
                            // lowercased and stripped copy held in barberia.
                            fAuth.createUserWithEmailAndPassword(correo, pass).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {

                                    if (task.isSuccessful()) {

                                        // A successful create signs the new user in, so
                                        // getCurrentUser and getUid both refer to that account
                                        // here.
                                        fUser = fAuth.getCurrentUser();
                                        fUser.sendEmailVerification();

                                        Toast.makeText(RegistroBarberoActivity.this,getString(R.string.emailConfir), Toast.LENGTH_SHORT).show();

                                        barberia.setUid(fAuth.getUid());
                                        databaseReference = FirebaseDatabase.getInstance().getReference();
                                        // The record is stored under Barbero/<uid>. setValue
                                        // returns at once, and the screen changes without waiting
                                        // for the write to finish.
                                        databaseReference.child("Barbero").child(fAuth.getUid()).setValue(barberia);
                                        databaseReference.onDisconnect();

                                        Toast.makeText(RegistroBarberoActivity.this, getString(R.string.userAdd), Toast.LENGTH_SHORT).show();

                                        // finish removes this form from the back stack, so
                                        // pressing Back on the login screen does not return here.
                                        startActivity(new Intent(getApplicationContext(), LoginBarberoActivity.class));
                                        finish();

                                    }else{
                                        // The sign-in service's failure message, for example for
                                        // an email already in use, is appended to the localized
                                        // error prefix.
                                        Toast.makeText(RegistroBarberoActivity.this,getString(R.string.error) + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }
                    }
                }
            }
        });
    }

    /**
     * Validaciones de los edit text
     * @return boolean
     */
    private boolean validacion(){
        // Sets a required-field error on each empty field on its own, so several errors can show
        // at once. The method returns true in every case.
        String nombre = etNombre.getText().toString();
        String tlfn = etTlfn.getText().toString();
        String correo = etCorreo.getText().toString();
        String pass = etPass.getText().toString();
        String passC = etPassConfir.getText().toString();

        if (nombre.equals("")){
            etNombre.setError(getString(R.string.requerido));
        }
        if (tlfn.equals("")){
            etTlfn.setError(getString(R.string.requerido));
        }
        if (correo.equals("")){
            etCorreo.setError(getString(R.string.requerido));
        }
        if (pass.equals("")){
            etPass.setError(getString(R.string.requerido));
        }
        if (passC.equals("")){
            etPassConfir.setError(getString(R.string.requerido));
        }
        return true;
    }

    /**
     * Valida las contraseñas
     * @param pass
     * @return boolean
     */
    private boolean validarPass(String pass) {
        // Each flag becomes 1 once its rule is met and never returns to 0, and all five must be
        // set. An empty password skips the loop and fails.
        int minusculas = 0;
        int mayusculas = 0;
        int signos = 0;
        int numeros = 0;
        int longitud = 0;

        for (int i = 0; i < pass.length(); i++) {
            Character caracter = pass.charAt(i);

            if (Character.isLowerCase(caracter)) {
                minusculas = 1;
            }
            if (Character.isUpperCase(caracter)) {
                mayusculas = 1;
            }
            // The whole string is tested on every pass, so one of these symbols anywhere sets the
            // flag. Other symbols such as '!' or '-' do not count.
            if (pass.contains(".") || pass.contains("@") || pass.contains("|")
                    ||pass.contains("#") ||pass.contains("$") ||pass.contains("%") || pass.contains("€") || pass.contains("&")){
                signos = 1;
            }
            // More than six means at least seven characters.
            if (pass.length() > 6) {
                longitud = 1;
            }
            // Parsing a one-character string succeeds only for a digit, which is how a number is
            // detected; letters and symbols land in the catch and are logged. For example,
            // "Abc.def1" has a lowercase letter, an uppercase letter, '.', a digit and eight
            // characters, so it passes.
            try {
                Integer.parseInt(caracter.toString());
                numeros = 1;
            } catch (NumberFormatException e) {
                Log.println(1, "Contraseña", e.toString());
            }
        }

        return minusculas != 0 && mayusculas != 0 && signos != 0 && numeros != 0 && longitud != 0;
    }

    /**
     * Valida el correo introducido
     * @param correo
     * @return boolean
     */
    private boolean validarCorreo(String correo){
        Pattern pattern = Pattern
                .compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(correo);
        return matcher.find();
    }

    /**
     * Comprueba que sea un numero de 9 cifras
     * @param cadena
     * @return boolean
     */
    private boolean isNumeric(String cadena) {
        boolean resultado;
        try {

            // Integer.parseInt throws on letters, spaces or an empty string, and any nine-digit
            // string fits in an int. So "612345678" returns true, while "61234567" (eight digits)
            // and "61234567a" return false.
            Integer.parseInt(cadena);

            if (cadena.length() == 9) {
                resultado = true;
            }else{
                resultado = false;
            }

        } catch (NumberFormatException excepcion) {
            resultado = false;
        }
        return resultado;
    }

    /**
     * Inicializa las dependencias de firebase
     */
    private void inicializarFirebase(){
        // Registers the default FirebaseApp for this context before the database instance is
        // requested. databaseReference points at the root and is fetched again in the registration
        // callback.
        FirebaseApp.initializeApp(this);
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference();
    }

    /**
     * Abre la aplicacion para seleccionar la foto
     */
    private void cargarImagen(){

        // ACTION_PICK on the external images collection lets a gallery app return a content URI,
        // and the chooser lets the user pick which app.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // setType alone would clear the gallery URI given above
        intent.setDataAndType(intent.getData(), "image/*");
        startActivityForResult(Intent.createChooser(intent,getString(R.string.selectApp)),10);

    }

    /**
     * Carga la foto seleccionada
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any OK result, whatever its request code, is treated as a picked image and its URI is
        // shown in the ImageView. Cancelling leaves the current image in place.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            Uri path = data.getData();
            imagen.setImageURI(path);
        }
    }
}

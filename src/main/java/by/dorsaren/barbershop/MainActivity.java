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

import by.dorsaren.barbershop.model.Usuario;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class MainActivity extends AppCompatActivity {

    private DatabaseReference databaseRef;

    private static final int RC_SIGN_IN = 1;
    private static final String TAG = "Error";

    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;
    private String newCorreo;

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

        tvVersion.setText("V " + getVersionName() + " pre-lanzamiento");

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();

        accesoUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                if (!correo.getText().toString().equals("") && !pass.getText().toString().equals("")) {

                    String c = correo.getText().toString();
                    final String p = pass.getText().toString();

                    for (int i=0;i<c.length();i++){ newCorreo = c.replace(".","").replace("[","").replace("]","").replace("$",""); }

                    final Usuario usuario = new Usuario(newCorreo,p);

                    databaseRef = FirebaseDatabase.getInstance().getReference();
                    databaseRef.child("Usuario").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()){

                                // Sin entrada para este correo los valores son null
                                Object correoGuardado = dataSnapshot.child(newCorreo).child("correo").getValue();
                                Object passGuardada = dataSnapshot.child(newCorreo).child("pass").getValue();
                                boolean user = correoGuardado != null && correoGuardado.equals(usuario.getCorreo());
                                boolean passCorrecta = passGuardada != null && passGuardada.equals(usuario.getPass());

                                if (user) {
                                    if (passCorrecta) {
                                        Intent intent = new Intent(view.getContext(), ActivityInfoPeluquero.class);
                                        startActivityForResult(intent, 0);
                                        Toast.makeText(getApplicationContext(), "Has iniciado sesion", Toast.LENGTH_SHORT).show();
                                    } else {
                                        pass.setError("Contraseña incorrecta");
                                    }
                                }else {
                                    correo.setError("Correo incorrecto");
                                }
                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
                else{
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
        return "1.0.0.7-F";
    }
}

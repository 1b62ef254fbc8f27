/*
 * A service picker for one barber: each checkbox tick appends a service label to the texto view
 * and adds its price to a running total through mostrarCosto, and unticking reverses both. The
 * barber's phone number, reference and name arrive as intent extras, and the reference and name
 * are passed on to CitasActivity with the chosen labels and the price line when the next button is
 * pressed. First, comprobarCita subscribes to the signed-in user's Cita node in the Realtime
 * Database; if an appointment exists, it jumps to ResumenCitasActivity and closes this screen.
 * That subscription lasts until onDestroy removes it. Other buttons open a social profile, the
 * dialer and a map, the last two only after a runtime permission check.
 */
package by.dorsaren.barbershop;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ActivityInfoPeluquero extends AppCompatActivity {
    /**
     * One checkbox per service; ticking it updates both the label list in texto and the total in
     * precioFinal.
     */
    private CheckBox rbCorteCaballero, rbCorteNino, rbArregloBarba, rbLavado, rbCejas, rbDesrrizado, rbTodo;
    private Button btnSiguiente;
    private TextView resumen, texto;
    private ImageButton btnIG, btnTlfn, btnMaps;
    /**
     * Running price in euros, starting at 0 and changed only through mostrarCosto, which adds
     * positive or negative amounts.
     */
    private int precioFinal = 0;
    /**
     * Both come from the launching intent's extras and stay null when it carries none.
     */
    private String numeroTelefonoFinal, nombreBarber;
    /**
     * Shared by the phone and the location permission requests, so a result cannot tell them apart
     * by code.
     */
    private final int REQUIEST_CODE = 200;
    /**
     * The barber reference read from the "referencia" extra; it is forwarded as "uid" to the
     * booking screen and as "uidBarber" to the summary screen.
     */
    private String uid;
    private FirebaseAuth fAuth;
    private DatabaseReference databaseReference;
    /**
     * Kept so onDestroy can detach the same listener that comprobarCita registered.
     */
    private ValueEventListener citaListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_peluquero);

        btnSiguiente = findViewById(R.id.btnSiguiente);
        btnIG = findViewById(R.id.imgBtnIG);
        btnTlfn = findViewById(R.id.imgBtnTel);
        btnMaps = findViewById(R.id.imgBtnMaps);
        rbCorteCaballero = findViewById(R.id.rbCorteCaballero);
        rbCorteNino = findViewById(R.id.rbCorteNino);
        rbArregloBarba = findViewById(R.id.rbArregloBarba);
        rbLavado = findViewById(R.id.rbLavado);
        rbCejas = findViewById(R.id.rbCejas);
        rbDesrrizado = findViewById(R.id.rbDesrrizado);
        rbTodo = findViewById(R.id.rbTodo);
        resumen = findViewById(R.id.tvResumen);
        texto = findViewById(R.id.tvTexto);

        // Extras are optional here; without them the phone number, uid and barber name remain
        // null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            numeroTelefonoFinal = bundle.getString("numTel");
            uid = bundle.getString("referencia");
            nombreBarber = bundle.getString("nombre");
        }

        fAuth = FirebaseAuth.getInstance();
        // The database callback is asynchronous, so the redirect can happen after the listeners
        // below are set and even after the user has started ticking boxes.
        comprobarCita();

        rbCorteCaballero.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The contains check adds the label and the price only if the label is not
                    // already listed, so the 8 is never counted twice for one listed label.
                    if (!texto.getText().toString().contains(getString(R.string.corteCaballero))) {
                        texto.setText(texto.getText() + getString(R.string.corteCaballero) + "\n");
                        // Disabling the child's cut keeps the two cuts mutually exclusive while
                        // this one is ticked.
                        rbCorteNino.setEnabled(false);
                        mostrarCosto(8);
                    }
                } else if (texto.getText().toString().contains(getString(R.string.corteCaballero))) {
                    // Removing the label with its trailing newline keeps the remaining labels one
                    // per line; the price is subtracted only when the label was actually listed.
                    texto.setText(texto.getText().toString().replace(getString(R.string.corteCaballero) + "\n", ""));
                    rbCorteNino.setEnabled(true);
                    mostrarCosto(-8);
                }
            }
        });
        rbCorteNino.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Same pattern as the men's cut, priced at 5, and it disables the men's cut in
                    // turn.
                    if (!texto.getText().toString().contains(getString(R.string.corteNino))) {
                        texto.setText(texto.getText() + getString(R.string.corteNino) + "\n");
                        rbCorteCaballero.setEnabled(false);
                        mostrarCosto(5);
                    }
                } else if (texto.getText().toString().contains(getString(R.string.corteNino))) {
                    texto.setText(texto.getText().toString().replace(getString(R.string.corteNino) + "\n", ""));
                    rbCorteCaballero.setEnabled(true);
                    mostrarCosto(-5);
                }
            }
        });
        rbLavado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Wash-and-style adds 5 and has no exclusion of its own; only the combined
                    // option disables it.
                    if (!texto.getText().toString().contains(getString(R.string.lavadoPeinado))) {
                        texto.setText(texto.getText() + getString(R.string.lavadoPeinado) + "\n");
                        mostrarCosto(5);
                    }
                } else if (texto.getText().toString().contains(getString(R.string.lavadoPeinado))) {
                    texto.setText(texto.getText().toString().replace(getString(R.string.lavadoPeinado) + "\n", ""));
                    mostrarCosto(-5);
                }
            }
        });
        rbCejas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Eyebrows add 3 and are never disabled, so they can be combined with every
                    // other option, including the combined one.
                    if (!texto.getText().toString().contains(getString(R.string.cejasNavaja))) {
                        texto.setText(texto.getText() + getString(R.string.cejasNavaja) + "\n");
                        mostrarCosto(3);
                    }
                } else if (texto.getText().toString().contains(getString(R.string.cejasNavaja))) {
                    texto.setText(texto.getText().toString().replace(getString(R.string.cejasNavaja) + "\n", ""));
                    mostrarCosto(-3);
                }
            }
        });
        rbDesrrizado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Adds 10; it is one of the four boxes the combined option disables and
                    // deducts.
                    if (!texto.getText().toString().contains(getString(R.string.desrrizado))) {
                        texto.setText(texto.getText() + getString(R.string.desrrizado) + "\n");
                        mostrarCosto(10);
                    }
                } else if (texto.getText().toString().contains(getString(R.string.desrrizado))) {
                    texto.setText(texto.getText().toString().replace(getString(R.string.desrrizado) + "\n", ""));
                    mostrarCosto(-10);
                }
            }
        });
        rbTodo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The combined option costs 12 and disables the two cuts, the wash and the
                    // straightening; the beard and eyebrow boxes stay active, so beard plus
                    // combined gives 4 + 12 = 16.
                    if (!texto.getText().toString().contains(getString(R.string.corteLavadoPeinado))) {
                        texto.setText(texto.getText() + getString(R.string.corteLavadoPeinado) + "\n");
                        mostrarCosto(12);
                        // Disabling does not untick, so already ticked boxes keep their labels in
                        // texto and are deducted just below instead.
                        rbCorteCaballero.setEnabled(false);
                        rbCorteNino.setEnabled(false);
                        rbLavado.setEnabled(false);
                        rbDesrrizado.setEnabled(false);
                        // Every checked box that it replaces is subtracted. With the men's cut and
                        // the wash checked: 8 + 5 + 12 - 8 - 5 = 12.
                        if (rbCorteCaballero.isChecked()) {
                            mostrarCosto(-8);
                        }
                        if (rbCorteNino.isChecked()) {
                            mostrarCosto(-5);
                        }
                        if (rbLavado.isChecked()) {
                            mostrarCosto(-5);
                        }
                        if (rbDesrrizado.isChecked()) {
                            mostrarCosto(-10);
                        }
                    }
                } else if (texto.getText().toString().contains(getString(R.string.corteLavadoPeinado))) {
                    // Unticking reverses the 12 and then re-enables the boxes it had locked.
                    texto.setText(texto.getText().toString().replace(getString(R.string.corteLavadoPeinado) + "\n", ""));
                    mostrarCosto(-12);
                    // The two cuts still exclude each other
                    rbCorteCaballero.setEnabled(!rbCorteNino.isChecked());
                    rbCorteNino.setEnabled(!rbCorteCaballero.isChecked());
                    rbLavado.setEnabled(true);
                    rbDesrrizado.setEnabled(true);
                    // This undoes the deductions above. 12 - 12 + 8 = 8 restores the men's cut
                    // price.
                    if (rbCorteCaballero.isChecked()) {
                        // Each box still ticked regains its own price, so the total again matches
                        // the sum of the ticked boxes.
                        mostrarCosto(8);
                    }
                    if (rbCorteNino.isChecked()) {
                        mostrarCosto(5);
                    }
                    if (rbLavado.isChecked()) {
                        mostrarCosto(5);
                    }
                    if (rbDesrrizado.isChecked()) {
                        mostrarCosto(10);
                    }
                }
            }
        });
        rbArregloBarba.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Beard trim adds 4 and, like the eyebrows, is independent of every other box.
                    if (!texto.getText().toString().contains(getString(R.string.arregloBarba))) {
                        texto.setText(texto.getText() + getString(R.string.arregloBarba) + "\n");
                        mostrarCosto(4);
                    }
                } else if (texto.getText().toString().contains(getString(R.string.arregloBarba))) {
                    texto.setText(texto.getText().toString().replace(getString(R.string.arregloBarba) + "\n", ""));
                    mostrarCosto(-4);
                }
            }
        });
        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one box must be ticked before moving on; otherwise only a short toast
                // is shown.
                if (!rbCorteCaballero.isChecked() && !rbCorteNino.isChecked() && !rbArregloBarba.isChecked() && !rbLavado.isChecked() && !rbCejas.isChecked() && !rbDesrrizado.isChecked() && !rbTodo.isChecked()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.selecOpcion), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ActivityInfoPeluquero.this, CitasActivity.class);
                    // The booking screen receives the label list and the price line as displayed
                    // text, not the numeric total.
                    intent.putExtra("Resumen", texto.getText().toString());
                    intent.putExtra("CosteDuracion", resumen.getText().toString());
                    intent.putExtra("uid", uid);
                    intent.putExtra("nb", nombreBarber);
                    startActivity(intent);
                }
            }
        });
        btnIG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.instagram.com/barberia_demo/?hl=es");
                Intent instagram = new Intent(Intent.ACTION_VIEW, uri);
                // Setting the package aims the intent at the app only, which is why the missing
                // app raises ActivityNotFoundException.
                instagram.setPackage("com.instagram.android");
                try {
                    startActivity(instagram);
                } catch (ActivityNotFoundException e) {
                    // Instagram app not installed: open the profile in the browser
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/barberia_demo/?hl=es")));
                }
            }
        });
        btnTlfn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialer opens only once CALL_PHONE is granted; otherwise permission is
                // requested and a toast explains why, and the dialer is not opened on that tap.
                if (ContextCompat.checkSelfPermission(ActivityInfoPeluquero.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    // ACTION_DIAL puts the number into the dialer without placing the call.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numeroTelefonoFinal)));
                } else {
                    String[] permisos = {Manifest.permission.CALL_PHONE};
                    requestPermissions(permisos, REQUIEST_CODE);
                    Toast.makeText(ActivityInfoPeluquero.this, getString(R.string.permisoLlamada), Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same permission pattern as the phone button, this time for fine location, before
                // a geo URI is handed to any app that can show it.
                if (ContextCompat.checkSelfPermission(ActivityInfoPeluquero.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Uri uri = Uri.parse("geo:37.000000,-3.000000(Jaen)");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(mapIntent);
                } else {
                    String[] permisos = {Manifest.permission.ACCESS_FINE_LOCATION};
                    requestPermissions(permisos, REQUIEST_CODE);
                    Toast.makeText(ActivityInfoPeluquero.this, getString(R.string.permisoLocation), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Watches the current user's appointment node under Usuario/<user id>/Cita and leaves this
     * screen when one exists.
     */
    private void comprobarCita() {
        FirebaseUser firebaseUser = fAuth.getCurrentUser();
        DatabaseReference usuariosRef = FirebaseDatabase.getInstance().getReference().child("Usuario");

        // The path uses the signed-in user's id, not the barber uid, so any stored appointment
        // triggers the redirect whichever barber it belongs to.
        databaseReference = usuariosRef.child(firebaseUser.getUid()).child("Cita");
        // addValueEventListener fires once with the current value and again on every later change
        // until onDestroy removes it. An appointment written while this screen is open also
        // triggers the redirect.
        citaListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String citaExistente;
                // When the node is absent, nothing happens and the user stays on the picker.
                if (snapshot.exists()) {
                    // Each field is turned into text as stored, so an hour of 9 and a minute of 5
                    // appear as 9:5 in the message.
                    String acDia = snapshot.child("dia").getValue().toString();
                    String acMes = snapshot.child("mes").getValue().toString();
                    String acAño = snapshot.child("ano").getValue().toString();
                    String acHora = snapshot.child("hora").getValue().toString();
                    String acMinuto = snapshot.child("minuto").getValue().toString();

                    citaExistente = "¡Tienes una cita en " + nombreBarber.toUpperCase() + "!\n\n" +
                            "El dia - " + acDia + "/" + acMes + "/" + acAño + ".\n" +
                            "Hora de la cita - " + acHora + ":" + acMinuto;
                    Toast.makeText(ActivityInfoPeluquero.this, getString(R.string.citaExistente), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ActivityInfoPeluquero.this, ResumenCitasActivity.class);
                    intent.putExtra("uidBarber", uid);
                    intent.putExtra("CitaExistente", citaExistente);
                    // SINGLE_TOP with CLEAR_TOP reuses an existing summary screen in the task and
                    // clears the activities above it, and finish() removes this picker so Back
                    // does not return to it.
                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();

                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A read failure only shows the database error message after the generic error
                // text; no redirect or retry follows.
                Toast.makeText(ActivityInfoPeluquero.this, getString(R.string.error) + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        databaseReference.onDisconnect();
    }

    @Override
    protected void onDestroy() {
        // Detaching here stops onDataChange from starting the summary screen after this activity
        // is destroyed; databaseReference is set because onCreate always calls comprobarCita
        // first.
        databaseReference.removeEventListener(citaListener);
        super.onDestroy();
    }

    /**
     * Appends s on a new line unless the whole text already equals s; for text "A" and s "A"
     * nothing changes, but for "A\nB" it becomes "A\nB\nA".
     */
    public void mostrarTexto(String s) {
        String tx = texto.getText().toString();
        if (!tx.equals(s)) {
            texto.setText(tx + "\n" + s);
        }
    }

    /**
     * Accumulates the signed amount and rewrites the price line; ticking the men's cut (8) then
     * the beard (4) shows the prefix followed by 12€.
     */
    public void mostrarCosto(int costo) {
        precioFinal += costo;
        resumen.setText(getString(R.string.tiempoCoste) + precioFinal + "€");
    }
}

/*
 * Shows the signed-in barber's appointments in a list and keeps it live. onCreate attaches a value
 * listener to Barbero/<uid>/Citas. Each callback rebuilds listaCitas from the whole snapshot,
 * shows a notice when it is empty, and sets a new adapter. The add button opens
 * AddCitaManualActivity, which writes under the same node, so its bookings show up through this
 * listener. onDestroy removes the listener. The options menu opens settings or signs out.
 */
package by.dorsaren.barbershop;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.dorsaren.barbershop.adapters.CitasAdapters;
import by.dorsaren.barbershop.model.Citas;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class AgendaBarberoActivity extends AppCompatActivity {
    /**
     * One list reused by every callback and handed to each new adapter, which is why it is cleared
     * before each rebuild.
     */
    private ArrayList<Citas> listaCitas = new ArrayList<Citas>();
    private RecyclerView rvCitasB;
    private DatabaseReference databaseReference;
    private FirebaseAuth fAuth;
    private CitasAdapters cAdapters;
    private Button btnAdCita;
    /**
     * Both the reference and the listener are kept so onDestroy can detach the exact listener
     * attached in getCitasFromFirebase.
     */
    private DatabaseReference citasRef;
    private ValueEventListener citasListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_barbero);

        rvCitasB = findViewById(R.id.rvLISTACITAS);
        rvCitasB.setLayoutManager(new LinearLayoutManager(this));
        btnAdCita = findViewById(R.id.btnAddCitaManual);

        fAuth = FirebaseAuth.getInstance();

        getCitasFromFirebase();

        btnAdCita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AgendaBarberoActivity.this, AddCitaManualActivity.class));
            }
        });
    }

    private void getCitasFromFirebase() {
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // A user must be signed in when this screen is created, because the uid picks which
        // barber's bookings are read.
        final FirebaseUser fUser = fAuth.getCurrentUser();

        // The listener stays registered until onDestroy, so the list and adapter are rebuilt on
        // every change under Citas.
        citasRef = databaseReference.child("Barbero").child(fUser.getUid()).child("Citas");
        citasListener = citasRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The listener delivers the whole list on every change
                listaCitas.clear();
                for (DataSnapshot cit : dataSnapshot.getChildren()) {
                    // Each field is read by key and turned to text, so numbers stored in the
                    // database come back as strings. A booking missing any of these eight keys
                    // would give null from getValue, so every entry under Citas is expected to
                    // carry all of them.
                    String nombre = cit.child("nombre").getValue().toString();
                    String tlfn = cit.child("tlfn").getValue().toString();
                    String idCliente = cit.child("idCliente").getValue().toString();
                    String dia = cit.child("dia").getValue().toString();
                    String mes = cit.child("mes").getValue().toString();
                    String ano = cit.child("ano").getValue().toString();
                    String hora = cit.child("hora").getValue().toString();
                    String minuto = cit.child("minuto").getValue().toString();

                    // The Citas constructor takes nombre first, then the date and time parts, then
                    // tlfn and idCliente.
                    listaCitas.add(new Citas(nombre, dia, mes, ano, hora, minuto, tlfn, idCliente));
                }
                // Without a Citas node (its last booking gone) there are no children, so the list
                // stays empty
                if (listaCitas.size() == 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AgendaBarberoActivity.this);

                    alertDialogBuilder.setTitle(getString(R.string.alertDialog1));
                    alertDialogBuilder
                            .setMessage(getString(R.string.alertDialog2));
                    // A null listener means Accept only closes the dialog. The empty adapter below
                    // is still set, so the list is cleared on screen.
                    alertDialogBuilder.setPositiveButton(getString(R.string.aceptar), null);

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();

                }
                // A new adapter is made on every change instead of updating the old one, so the
                // view always reflects the latest snapshot.
                cAdapters = new CitasAdapters(listaCitas, R.layout.citas_view);
                rvCitasB.setAdapter(cAdapters);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(AgendaBarberoActivity.this, getString(R.string.error) + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        databaseReference.onDisconnect();
    }

    @Override
    protected void onDestroy() {
        // Detaches the live listener, so later changes no longer rebuild the list or open dialogs
        // for a destroyed screen.
        citasRef.removeEventListener(citasListener);
        super.onDestroy();
    }

    //Método para mostrar los ajustes del action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menuajustes, menu);
        return true;
    }

    //Método para seleccionar opciones del action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // Settings opens on top, and the agenda stays underneath.
            startActivity(new Intent(this, SettingsActivity.class));
            Toast.makeText(this, getString(R.string.action_settings), Toast.LENGTH_SHORT).show();
            return true;
        } else if (id == R.id.iCierreSesion) {
            fAuth.signOut();
            Intent intent = new Intent(AgendaBarberoActivity.this, SelectActivity.class);
            // The sign-out happens before SelectActivity starts, and "estado" is sent as false.
            intent.putExtra("estado", false);
            startActivity(intent);
            //Redirigimos al usuario a la pantalla principal y cerramos sesión.
            Toast.makeText(this, getString(R.string.logOut), Toast.LENGTH_SHORT).show();
            // Closes the agenda so Back after signing out does not return to the barber's
            // bookings.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

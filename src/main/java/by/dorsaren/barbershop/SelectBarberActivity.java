/*
 * Shows the barbers stored under the Realtime Database node "Barbero" as a vertical RecyclerView
 * list. onCreate shows the progress bar and calls getBarbersFromFirebase, which keeps a live value
 * listener on that node. Each callback hides the bar, rebuilds barberList from the snapshot and
 * sets a fresh adapter, and an empty result also opens an alert. The reference and listener saved
 * there are what onDestroy uses to detach, so getBarbersFromFirebase must have run before
 * onDestroy.
 */
package by.dorsaren.barbershop;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.dorsaren.barbershop.adapters.BarbersAdapters;
import by.dorsaren.barbershop.model.Barbers;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class SelectBarberActivity extends AppCompatActivity{

    private RecyclerView rvBarber;
    private ProgressBar progressBarBarber;
    /**
     * Reused by every callback, which is why onDataChange clears it before refilling it.
     */
    private ArrayList<Barbers> barberList = new ArrayList<>();
    private BarbersAdapters bAdapter;
    private DatabaseReference databaseReference;
    private ValueEventListener barberListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_barber);

        rvBarber = findViewById(R.id.rvBarberos);
        rvBarber.setLayoutManager(new LinearLayoutManager(this));

        progressBarBarber = findViewById(R.id.pbSelecBarber);
        // Stays visible until the first onDataChange or onCancelled hides it.
        progressBarBarber.setVisibility(View.VISIBLE);

        getBarbersFromFirebase();


    }

    @Override
    protected void onDestroy() {
        // Removal works on a new child reference because it names the same location and passes the
        // same listener object that was added.
        databaseReference.child("Barbero").removeEventListener(barberListener);
        super.onDestroy();
    }

    /**
     * addValueEventListener fires once with the current data and again on every later change,
     * until onDestroy removes the listener.
     */
    private void getBarbersFromFirebase(){
        databaseReference = FirebaseDatabase.getInstance().getReference();
        barberListener = databaseReference.child("Barbero").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                progressBarBarber.setVisibility(View.INVISIBLE);
                // El listener se vuelve a llamar en cada cambio: se rehace la lista entera
                barberList.clear();
                for (DataSnapshot barberos : snapshot.getChildren()) {
                    // Each child must hold all five fields with non-null values, since getValue()
                    // returns null for a missing field and toString is called on it directly.
                    String nombreBarberia = barberos.child("nombreBarberia").getValue().toString();
                    String address = barberos.child("address").getValue().toString();
                    String tlfn = barberos.child("tlfn").getValue().toString();
                    String nombreBarbero = barberos.child("nombre").getValue().toString();
                    String uid = barberos.child("uid").getValue().toString();

                    // The constructor takes shop name, barber name, phone, address, uid, an order
                    // that differs from the order the fields are read above.
                    Barbers barber = new Barbers(nombreBarberia, nombreBarbero, tlfn, address, uid);
                    barberList.add(barber);
                }
                // Without a Barbero node there are no children, so the list stays empty
                if (barberList.size() == 0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectBarberActivity.this);
                    builder.setTitle(getString(R.string.alertDialog1));
                    builder.setMessage(getString(R.string.alertDialog2));
                    builder.setPositiveButton(getString(R.string.alertDialogAceptar), null);
                    builder.show();
                }
                //Llamar al metodo del Adapter para que se muestre mi lista
                bAdapter = new BarbersAdapters(barberList, R.layout.barberos_view);
                rvBarber.setAdapter(bAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressBarBarber.setVisibility(View.INVISIBLE);
                // The text is the error string resource followed directly by the database's own
                // message.
                Toast.makeText(SelectBarberActivity.this, getString(R.string.error) + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        databaseReference.onDisconnect();
    }

}

/*
 * Backs a RecyclerView of a barber's appointments, showing each Citas toString text with an edit
 * button and a delete button. Edit opens EditarCitaBarberoActivity with every appointment field as
 * a string extra. Delete first asks for confirmation. On yes, it removes the client's entry under
 * Usuario/<clientUid>/Cita and the signed-in barber's entry under
 * Barbero/<barberUid>/Citas/<clientUid> in Firebase Realtime Database. The adapter's own list is
 * not changed here, so the row goes away only when the owner of the list refreshes it.
 */
package by.dorsaren.barbershop.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import by.dorsaren.barbershop.EditarCitaBarberoActivity;
import by.dorsaren.barbershop.R;
import by.dorsaren.barbershop.model.Citas;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class CitasAdapters extends RecyclerView.Adapter<CitasAdapters.ViewHolder> {
    private ArrayList<Citas> citasList;
    private int resource;
    /**
     * Both Firebase handles are assigned only inside the confirm callback, not in the constructor,
     * and all rows share them.
     */
    private DatabaseReference databaseReference;
    private FirebaseAuth fAuth;

    public CitasAdapters (ArrayList<Citas> citasList, int resource){
        this.citasList = citasList;
        this.resource = resource;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Final so that both click callbacks act on the appointment bound at this moment.
        final Citas c = citasList.get(position);
        holder.tvTodoCitas.setText(c.toString());

        holder.btnEditable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends each field under its own key, and uidCCita carries the client uid that
                // identifies the appointment.
                holder.context.startActivity(new Intent(holder.context, EditarCitaBarberoActivity.class)
                .putExtra("anoCita", c.getAnoCita())
                .putExtra("mesCita", c.getMesCita())
                .putExtra("diaCita", c.getDiaCita())
                .putExtra("horaCita", c.getHoraCita())
                .putExtra("minCita", c.getMinCita())
                .putExtra("tlfnCita", c.getNumTelefonoCita())
                .putExtra("nombreCCita", c.getNombreClienteCita())
                .putExtra("uidCCita", c.getUidCita())
                );
            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built from the clicked view's context, which is the window-bearing
                // context the row was inflated in.
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(holder.context.getString(R.string.alertDialogAtencion));
                builder.setMessage(holder.context.getString(R.string.cancelCita));
                builder.setPositiveButton(holder.context.getString(R.string.resumenAlertSi), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // fAuth.getUid() is the signed-in barber, and the client uid is the key
                        // under that barber's Citas. Each client therefore has one appointment
                        // slot per barber there and one Cita node under Usuario.
                        fAuth = FirebaseAuth.getInstance();
                        databaseReference = FirebaseDatabase.getInstance().getReference();

                        // The two removeValue calls are separate asynchronous writes, and the
                        // toast below is shown at once without waiting for either of them.
                        databaseReference.child("Usuario").child(c.getUidCita()).child("Cita").removeValue();
                        databaseReference.child("Barbero").child(fAuth.getUid()).child("Citas").child(c.getUidCita()).removeValue();
                        databaseReference.onDisconnect();
                        Toast.makeText(holder.context, holder.context.getString(R.string.cancelCitaSi), Toast.LENGTH_SHORT).show();
                    }
                });
                // A null listener just dismisses the dialog and leaves the database untouched.
                builder.setNegativeButton(holder.context.getString(R.string.resumenAlertNo), null);
                builder.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return citasList.size();
    }

    /**
     * Caches the lookups of tvCitasVIEW, btnEditB and btnDeleteB, which the row layout must
     * contain. It also keeps the context used for strings, intents and toasts.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private View view;
        private Button btnEditable, btnDelete;
        private TextView tvTodoCitas;
        private Context context;

        public ViewHolder (View view){
            super(view);
            this.view = view;
            tvTodoCitas = view.findViewById(R.id.tvCitasVIEW);
            btnEditable = view.findViewById(R.id.btnEditB);
            btnDelete = view.findViewById(R.id.btnDeleteB);
            context = view.getContext();
        }
    }
}

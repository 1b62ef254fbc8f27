/*
 * Backs a RecyclerView list of barber shops, inflating each row from the layout id given to the
 * constructor and filling its text view with the shop's toString text. Each row has two buttons.
 * One opens ActivityInfoPeluquero with the shop's phone, uid and name as extras. The other opens
 * DetalleActivity with the text already shown in the row. The list is held by reference, so later
 * changes to it appear only after the adapter is notified.
 */
package by.dorsaren.barbershop.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import by.dorsaren.barbershop.ActivityInfoPeluquero;
import by.dorsaren.barbershop.DetalleActivity;
import by.dorsaren.barbershop.R;
import by.dorsaren.barbershop.model.Barbers;

import java.util.ArrayList;

public class BarbersAdapters extends RecyclerView.Adapter<BarbersAdapters.ViewHolder> {
    private ArrayList<Barbers> barbersList;
    /**
     * Layout id inflated for every row; it must contain the views tvBarberos, btnDetalles and
     * btnSeleccionar that ViewHolder looks up.
     */
    private int resource;

    public BarbersAdapters (ArrayList<Barbers> barbersList, int resource){
        this.barbersList = barbersList;
        this.resource = resource;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row get its layout params while
        // RecyclerView itself attaches it.
        View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        Barbers b = barbersList.get(position);
        holder.tvTodo.setText(b.toString());

        holder.btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra keys are the contract with ActivityInfoPeluquero, so renaming one here
                // needs the same change where they are read.
                Intent i = new Intent(holder.view.getContext(), ActivityInfoPeluquero.class);
                i.putExtra("numTel", barbersList.get(position).getTlfn());
                i.putExtra("referencia", barbersList.get(position).getUid());
                i.putExtra("nombre", barbersList.get(position).getNombreBarberia());
                // CLEAR_TOP with SINGLE_TOP means that if ActivityInfoPeluquero is already on the
                // back stack, the activities above it are cleared and that instance gets the
                // intent instead of a new one being created.
                holder.view.getContext().startActivity(i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        });

        holder.btnDetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(holder.view.getContext(), DetalleActivity.class);
                // Passes the formatted text from the TextView, a CharSequence, so the detail
                // screen shows the same Barbers toString output.
                i.putExtra("todo", holder.tvTodo.getText());
                holder.view.getContext().startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return barbersList.size();
    }

    /**
     * Looks up the row's views once per inflated layout so that binding can reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView tvTodo;
        private Button btnSelect, btnDetalle;
        private Context context;

        public ViewHolder (View view){
            super(view);
            this.view = view;
            tvTodo = view.findViewById(R.id.tvBarberos);
            btnDetalle = view.findViewById(R.id.btnDetalles);
            btnSelect = view.findViewById(R.id.btnSeleccionar);
            context = view.getContext();
        }
    }
}

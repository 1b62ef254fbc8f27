/*
 * Lets the signed-in barber move a client's appointment and change the stored phone. The extras
 * carry the current date, time, phone, name and client id, which fill the fields and set where the
 * date and time dialogs open. Each valid pick goes to addCitaBarber with guardar false, and the
 * save button passes the phone text with guardar true. When a new date, a new time and a
 * 9-character phone are all held, it rewrites the client's Cita and the barber's entry for that
 * client, then opens AgendaBarberoActivity.
 */
package by.dorsaren.barbershop;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import by.dorsaren.barbershop.model.Cita;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Calendar;

public class EditarCitaBarberoActivity extends AppCompatActivity {
    private Button btnSaveCita;
    private EditText etFechab, etHoraB, etNumTel;
    private TextView tvCitaEditada;
    private DatabaseReference databaseReference;
    private FirebaseAuth fAuth;
    /**
     * Values of the appointment being edited, from the extras; uid is the client's id and is the
     * key under both Usuario and the barber's Citas.
     */
    private String dia, mes, ano, hora, min, tlfn, nombre, uid;
    private boolean hasDia = false, hasMes = false, hasAno = false, hasHora = false, hasMinuto = false;
    private boolean hasTelefono = false, hasCita = false;
    /**
     * Values picked in this screen. The prefilled values in the fields are not copied here, so
     * saving needs a fresh date and a fresh time even when only one of them changes.
     */
    private String selectedDia = "", selectedMes = "", selectedAno = "",
            selectedHora = "", selectedMinuto = "", phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_cita_barbero);

        // The launching intent must carry these extras: nombre is uppercased below, and the date
        // and time are parsed as integers when a field is tapped, so a missing or non-numeric
        // value throws.
        Bundle extras = getIntent().getExtras();
        dia = extras.getString("diaCita");
        mes = extras.getString("mesCita");
        ano = extras.getString("anoCita");
        hora = extras.getString("horaCita");
        min = extras.getString("minCita");
        tlfn = extras.getString("tlfnCita");
        nombre = extras.getString("nombreCCita");
        uid = extras.getString("uidCCita");

        btnSaveCita = findViewById(R.id.btnGuardarNuevaCitaBarber);
        etFechab = findViewById(R.id.etFechaBarber);
        etHoraB = findViewById(R.id.etHoraBarber);
        etNumTel = findViewById(R.id.etNumTelBarber);

        tvCitaEditada = findViewById(R.id.tvMensajeBarber);
        tvCitaEditada.setText(tvCitaEditada.getText() +" "+ nombre.toUpperCase() +"!");
        etFechab.setText(dia +"/"+ mes +"/"+ ano +".");
        etHoraB.setText(hora +":"+ min);

        // Kept as the original appointment, so the dialogs always open on it rather than on a
        // value picked earlier in this screen.
        final Cita citaActual = new Cita(dia, mes, ano, hora, min);

        etFechab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar ca = Calendar.getInstance();
                // The stored month is given to the picker as it is, because it uses the same
                // 0-based count that the pickers save in CitasActivity.
                int ano = Integer.parseInt(citaActual.getAno());
                int mes = Integer.parseInt(citaActual.getMes());
                int dia = Integer.parseInt(citaActual.getDia());

                new DatePickerDialog(EditarCitaBarberoActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar seleccion = Calendar.getInstance();
                        seleccion.set(year, month, dayOfMonth);
                        // The checks run in the same order as when booking: past year, month or
                        // day first, then Saturday and Sunday.
                        if(year < ca.get(Calendar.YEAR)){
                            Toast.makeText(EditarCitaBarberoActivity.this, getString(R.string.noDisponibleAno), Toast.LENGTH_SHORT).show();
                        }
                        else if(year == ca.get(Calendar.YEAR) && month < ca.get(Calendar.MONTH)){
                            Toast.makeText(EditarCitaBarberoActivity.this, getString(R.string.noDisponibleMes), Toast.LENGTH_SHORT).show();
                        }
                        else if(year == ca.get(Calendar.YEAR) && month == ca.get(Calendar.MONTH)
                                && dayOfMonth < ca.get(Calendar.DAY_OF_MONTH)){
                            Toast.makeText(EditarCitaBarberoActivity.this, getString(R.string.noDisponibleDia), Toast.LENGTH_SHORT).show();
                        }
                        else if(seleccion.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
                            Toast.makeText(EditarCitaBarberoActivity.this, getString(R.string.noDisponibleSabado), Toast.LENGTH_SHORT).show();
                        }
                        else if(seleccion.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
                            Toast.makeText(EditarCitaBarberoActivity.this, getString(R.string.noDisponibleDomingo), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // "0" for the time and the phone keeps what is already held; nombre
                            // and uid are passed but only read on save.
                            addCitaBarber(String.valueOf(dayOfMonth), String.valueOf(month), String.valueOf(year), "0", "0",
                                    false, nombre, "0", uid);
                            etFechab.setText(year +"/"+ month +"/"+ dayOfMonth +".");
                        }
                    }
                }, ano, mes, dia).show();
            }
        });

        etHoraB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hora = Integer.parseInt(citaActual.getHora());
                int min = Integer.parseInt(citaActual.getMinuto());
                // Uses the same window as booking, 10:00 to 13:44, 16:00 to 19:44 and 20:00 to
                // 20:59; for example, 14:30 and 19:50 are refused.
                new TimePickerDialog(EditarCitaBarberoActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        if(hourOfDay < 10){
                            Toast.makeText(EditarCitaBarberoActivity.this, getString(R.string.noDisponibleHora), Toast.LENGTH_SHORT).show();
                        }
                        else if(hourOfDay >= 14 && hourOfDay <= 15){
                            Toast.makeText(EditarCitaBarberoActivity.this, getString(R.string.noDisponibleHora), Toast.LENGTH_SHORT).show();
                        }
                        else if(hourOfDay > 20){
                            Toast.makeText(EditarCitaBarberoActivity.this, getString(R.string.noDisponibleHora), Toast.LENGTH_SHORT).show();
                        }
                        else if((hourOfDay == 13 || hourOfDay == 19) && minute >= 45){
                            Toast.makeText(EditarCitaBarberoActivity.this, getString(R.string.noDisponibleHora), Toast.LENGTH_SHORT).show();
                        }
                        else{
                            addCitaBarber("0", "0", "0", String.valueOf(hourOfDay), String.valueOf(minute), false, nombre, "0", uid);
                            etHoraB.setText(hourOfDay +":"+ minute);
                        }
                    }
                }, hora, min, true).show();
            }
        });

        etNumTel.setText(tlfn);
        fAuth = FirebaseAuth.getInstance();

        btnSaveCita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is read only here, from the field's text at the moment of saving.
                addCitaBarber("0", "0", "0", "0", "0", true, nombre, etNumTel.getText().toString(), uid);
            }
        });
    }

    // "0" marks a value that was not chosen in this call;
    // the month is taken with its day and the minute with its hour, as January and :00 are "0" too
    private void addCitaBarber(String dia, String mes, String ano, String hora, String min, boolean guardar, String nombre, String tlfn, String uid){
        if (!dia.equals("0")) {
            selectedDia = dia;
            hasDia = true;
        }
        if (!dia.equals("0")) {
            selectedMes = mes;
            hasMes = true;
        }
        if (!ano.equals("0")) {
            selectedAno = ano;
            hasAno = true;
        }
        if (!hora.equals("0")) {
            selectedHora = hora;
            hasHora = true;
        }
        if (!hora.equals("0")) {
            selectedMinuto = min;
            hasMinuto = true;
        }
        // Picker calls pass "0" and skip this. The check counts characters, not digits: 9 passes,
        // while 8 shows tlfnIncorrecto and leaves phone and hasTelefono as they were, so an
        // earlier accepted number stays.
        if (!tlfn.equals("0")) {
            if (tlfn.length() == 9) {
                this.phone = tlfn;
                hasTelefono = true;
            } else {
                Toast.makeText(EditarCitaBarberoActivity.this, getString(R.string.tlfnIncorrecto), Toast.LENGTH_SHORT).show();
            }
        }
        // If any part is missing nothing is written, and no message says which part, apart from
        // the phone toast above.
        if (hasDia && hasMes && hasAno && hasHora && hasMinuto && hasTelefono && guardar) {
            this.uid = uid;
            this.nombre = nombre;
            databaseReference = FirebaseDatabase.getInstance().getReference();
            // The old child is removed and the new one set; writes from one client apply in order,
            // so the node ends with the new date and time.
            databaseReference.child("Usuario").child(uid).child("Cita").removeValue();
            Cita citaUsuario = new Cita(selectedDia, selectedMes, selectedAno, selectedHora, selectedMinuto);
            databaseReference.child("Usuario").child(uid).child("Cita").setValue(citaUsuario);
            // The barber is the signed-in user, not a value from the extras, so the entry is found
            // only when that user's Citas holds this client.
            databaseReference.child("Barbero").child(fAuth.getUid()).child("Citas").child(uid).removeValue();
            // Carries the client's name from the extras and the newly accepted phone.
            Cita nuevaCitaBarbero = new Cita(selectedDia, selectedMes, selectedAno, selectedHora, selectedMinuto,
                    this.nombre, this.phone, this.uid);
            databaseReference.child("Barbero").child(fAuth.getUid()).child("Citas").child(uid).setValue(nuevaCitaBarbero);
            databaseReference.onDisconnect();
            // finish() drops this screen so Back from the agenda does not return to the edit form.
            startActivity(new Intent(EditarCitaBarberoActivity.this, AgendaBarberoActivity.class));
            finish();
        }
    }
}

/*
 * Books an appointment with one barber. The intent extras carry the barber's id and name, plus
 * summary and cost text that is only passed on to ResumenCitasActivity. The date and time dialogs
 * check a pick and hand it to anadirCita with guardar false, which keeps it in fields and flags.
 * The save button calls anadirCita with only "0" values and guardar true, so it just checks those
 * flags. Once a date and a time are held, it reads Usuario once and writes the booking under the
 * user and under the barber, asking for a name and phone first when the user has no profile.
 */
package by.dorsaren.barbershop;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import by.dorsaren.barbershop.model.Cita;
import by.dorsaren.barbershop.model.Usuario;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CitasActivity extends AppCompatActivity {
    private static final int REQUIEST_CODE = 300;
    private TextView tvHora, tvCalendario;
    private ImageButton btnFecha;
    private ImageButton btnHora;
    private Button btnGuardar;
    private DatabaseReference referecia;
    private FirebaseAuth autenticacion;
    private FirebaseUser fUser;
    /**
     * cita holds only the date and time and goes under the user's profile; citaBarbero adds the
     * client's name, phone and id and goes under the barber.
     */
    private Cita cita = new Cita();
    private Cita citaBarbero = new Cita();
    /**
     * The chosen date and time parts are kept as strings across separate picker calls and stay
     * empty until chosen; each has a matching flag below that anadirCita sets.
     */
    private String dia = "";
    private String mes = "";
    private String ano = "";
    private String hora = "";
    private String minuto = "";
    private String nombre = "";
    private String telefono = "";
    /**
     * Id of the barber being booked, from the "uid" extra; it names the child under Barbero that
     * receives the booking and is passed on as uidBarberFinal.
     */
    private String uid;
    private String idCliente = "";
    private String resumen, costeDuracion;
    private String nombreB;
    /**
     * A flag stays set after a pick, so a date from one dialog and a time from another add up
     * before saving; nothing clears them while the activity lives.
     */
    private boolean hasDia = false, hasMes = false, hasAno = false, hasHora = false, hasMinuto = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citas);

        tvHora = findViewById(R.id.tvHora);
        tvCalendario = findViewById(R.id.tvFecha);
        btnFecha = findViewById(R.id.btnCalendario);
        btnHora = findViewById(R.id.btnHora);
        btnGuardar = findViewById(R.id.btnGuardar);

        referecia = FirebaseDatabase.getInstance().getReference();

        // getExtras() returns null when the intent has no extras, so this screen must be started
        // with the four extras read below.
        Bundle extras = getIntent().getExtras();

        resumen = extras.getString("Resumen");
        costeDuracion = extras.getString("CosteDuracion");
        uid = extras.getString("uid");
        nombreB= extras.getString("nb");
        // Shows the opening-hours notice each time the screen is created; its button only closes
        // it.
        AlertDialog.Builder alertDialogHorario = new AlertDialog.Builder(this);
        alertDialogHorario.setTitle(getString(R.string.alertDialogAtencion));
        alertDialogHorario.setMessage(getString(R.string.horarioMensaje));
        alertDialogHorario.setPositiveButton(getString(R.string.aceptar), null);
        alertDialogHorario.show();

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All "0" arguments change no stored value, so this call only checks whether a
                // full date and time are already held and saves them if so.
                anadirCita("0", "0", "0", "0", "0", true);
            }
        });
    }

    /**
     * Opens a date picker on today and accepts the pick only if it is not before today and falls
     * on a weekday.
     */
    public void mostrarFecha(View view) {
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH);
        int dayOfMonth = ca.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = ca.get(Calendar.DAY_OF_WEEK);
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // seleccion is used only to learn the weekday of the picked date; the picker's
                // month counts from 0, as Calendar does.
                Calendar seleccion = Calendar.getInstance();
                seleccion.set(year, month, dayOfMonth);
                // Year, then month, then day are compared with today in that order; a day earlier
                // than today in the current month reaches the third branch, while any day of a
                // later month passes all three.
                if(year < ca.get(Calendar.YEAR)){
                    Toast.makeText(CitasActivity.this, getString(R.string.noDisponibleAno), Toast.LENGTH_SHORT).show();
                }
                else if(year == ca.get(Calendar.YEAR) && month < ca.get(Calendar.MONTH)){
                    Toast.makeText(CitasActivity.this, getString(R.string.noDisponibleMes), Toast.LENGTH_SHORT).show();
                }
                else if(year == ca.get(Calendar.YEAR) && month == ca.get(Calendar.MONTH)
                        && dayOfMonth < ca.get(Calendar.DAY_OF_MONTH)){
                    Toast.makeText(CitasActivity.this, getString(R.string.noDisponibleDia), Toast.LENGTH_SHORT).show();
                }
                else if(seleccion.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
                    Toast.makeText(CitasActivity.this, getString(R.string.noDisponibleSabado), Toast.LENGTH_SHORT).show();
                }
                else if(seleccion.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
                    Toast.makeText(CitasActivity.this, getString(R.string.noDisponibleDomingo), Toast.LENGTH_SHORT).show();
                }
                else{
                    // Passes "0" for hour and minute so a time already held is kept; guardar false
                    // means nothing is written yet.
                    anadirCita(String.valueOf(dayOfMonth), String.valueOf(month), String.valueOf(year), "0", "0", false);
                    tvCalendario.setText(getString(R.string.seleccionFecha) + dayOfMonth + "/" + month + "/" + year);
                }
            }
        }, year, month, dayOfMonth);
        datePickerDialog.show();
    }

    /**
     * Opens a 24-hour time picker on the current time; the checks below accept 10:00 to 13:44,
     * 16:00 to 19:44 and 20:00 to 20:59.
     */
    public void mostrarHora(View view) {
        Calendar instance = Calendar.getInstance();
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int min = instance.get(Calendar.MINUTE);
        TimePickerDialog selectTime = new TimePickerDialog(
                this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if(hourOfDay < 10){
                    Toast.makeText(CitasActivity.this, getString(R.string.noDisponibleHora), Toast.LENGTH_SHORT).show();
                }
                else if(hourOfDay >= 14 && hourOfDay <= 15){
                    Toast.makeText(CitasActivity.this, getString(R.string.noDisponibleHora), Toast.LENGTH_SHORT).show();
                }
                else if(hourOfDay > 20){
                    Toast.makeText(CitasActivity.this, getString(R.string.noDisponibleHora), Toast.LENGTH_SHORT).show();
                }
                else if((hourOfDay == 13 || hourOfDay == 19) && minute >= 45){
                    Toast.makeText(CitasActivity.this, getString(R.string.noDisponibleHora), Toast.LENGTH_SHORT).show();
                }
                else{
                    // The date parts are "0" so a date already held is kept; the hour here is at
                    // least 10, so it never equals the "0" marker.
                    anadirCita("0", "0", "0", String.valueOf(hourOfDay), String.valueOf(minute), false);
                    tvHora.setText(getString(R.string.seleccionHora) + hourOfDay + ":" + minute);
                }
            }
        }, hour, min, true);
        selectTime.show();
    }

    // Adds the barber, date and time that the summary reads, the same from both save paths
    private Intent conCita(Intent intent) {
        return intent.putExtra("uidBarberFinal", uid).putExtra("d", dia).putExtra("m", mes)
                .putExtra("a", ano).putExtra("h", hora).putExtra("mi", minuto);
    }

    // "0" marks a value that was not chosen in this call;
    // the month is taken with its day and the minute with its hour, as January and :00 are "0" too
    private void anadirCita(String dia, String mes, String ano, String hora, String min, boolean guardar) {
        // The pickers never give a day, year or hour of "0" (days start at 1, accepted hours at
        // 10), so the marker cannot hide a real pick.
        if (!dia.equals("0")) {
            this.dia = dia;
            hasDia = true;
        }
        if (!dia.equals("0")) {
            this.mes = mes;
            hasMes = true;
        }
        if (!ano.equals("0")) {
            this.ano = ano;
            hasAno = true;
        }
        if (!hora.equals("0")) {
            this.hora = hora;
            hasHora = true;
        }
        if (!hora.equals("0")) {
            this.minuto = min;
            hasMinuto = true;
        }

        // Saving needs every flag and guardar. Picker calls only store values, and a save press
        // without both a date and a time falls to the branches at the end.
        if (hasDia && hasMes && hasAno && hasHora && hasMinuto && guardar) {
            // Built from the fields, not the parameters, because the save call passes only "0"
            // values.
            cita = new Cita(this.dia, this.mes, this.ano, this.hora, this.minuto);
            // Reads the whole Usuario node to learn whether the signed-in user already has a
            // profile. It is read once: a listener that stayed registered would write this booking
            // again on every later change, undoing a changed or cancelled one.
            referecia.child("Usuario").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The current user is read inside the callback; the profile check and every
                    // write below use that user's id.
                    autenticacion = FirebaseAuth.getInstance();
                    fUser = autenticacion.getCurrentUser();
                    // A child named by the user's id means a profile exists, so the booking is
                    // written at once; otherwise the name and phone dialogs run first.
                    if (dataSnapshot.child(autenticacion.getUid()).exists()) {
                        Map<String, Object> cita = new HashMap<>();
                        cita.put("Cita", CitasActivity.this.cita);
                        // updateChildren replaces only the Cita child and leaves the rest of the
                        // profile as it is; a later booking overwrites the earlier one.
                        referecia.child("Usuario").child(fUser.getUid()).updateChildren(cita);
                        // The profile must hold nombre, tlfn and uid children: getValue() is null
                        // for a missing one, and toString() then throws.
                        nombre = dataSnapshot.child(fUser.getUid()).child("nombre").getValue().toString();
                        telefono = dataSnapshot.child(fUser.getUid()).child("tlfn").getValue().toString();
                        idCliente = dataSnapshot.child(fUser.getUid()).child("uid").getValue().toString();
                        citaBarbero = new Cita(CitasActivity.this.dia, CitasActivity.this.mes, CitasActivity.this.ano,
                                CitasActivity.this.hora, minuto, nombre, telefono, idCliente);
                        Map<String, Object> citasBarbero = new HashMap<>();
                        // Keyed by the client's id, so a client has at most one appointment under
                        // a barber and rebooking replaces it.
                        citasBarbero.put(idCliente, citaBarbero);
                        referecia.child("Barbero").child(uid).child("Citas").updateChildren(citasBarbero);
                        Toast.makeText(CitasActivity.this, getString(R.string.addCita), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(CitasActivity.this, ResumenCitasActivity.class);
                        intent.putExtra("Resumen", resumen);
                        intent.putExtra("CosteDuracion", costeDuracion);
                        intent.putExtra("nbar", nombreB);
                        // CLEAR_TOP with SINGLE_TOP reuses a ResumenCitasActivity already in the
                        // back stack and clears the screens above it instead of stacking a new
                        // copy; finish() drops this screen so Back does not return to it.
                        startActivity(conCita(intent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        finish();
                    }
                    else if (!isFinishing()) {
                        android.app.AlertDialog.Builder dialog;
                        dialog = new android.app.AlertDialog.Builder(CitasActivity.this);
                        dialog.setIcon(R.drawable.aviso);
                        dialog.setTitle(getString(R.string.alertDialogAtencion));
                        dialog.setMessage(getString(R.string.alertCita));
                        dialog.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each dialog builds the next one in its accept handler, so the
                                // name is asked before the phone; cancelling or dismissing any of
                                // them stops the booking with nothing written.
                                EditText etNombreGoogle = new EditText(CitasActivity.this);
                                etNombreGoogle.setBackgroundResource(R.drawable.btn_redondo_border);
                                etNombreGoogle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                final android.app.AlertDialog.Builder etNombreDialog = new android.app.AlertDialog.Builder(CitasActivity.this);
                                etNombreDialog.setIcon(R.drawable.aviso);
                                etNombreDialog.setTitle(getString(R.string.enterName));
                                etNombreDialog.setView(etNombreGoogle);
                                etNombreDialog.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        EditText etTlfnGoogle = new EditText(CitasActivity.this);
                                        etTlfnGoogle.setBackgroundResource(R.drawable.btn_redondo_border);
                                        etTlfnGoogle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        android.app.AlertDialog.Builder newTlfn = new android.app.AlertDialog.Builder(CitasActivity.this);
                                        newTlfn.setIcon(R.drawable.aviso);
                                        newTlfn.setTitle(getString(R.string.enterPhone));
                                        newTlfn.setView(etTlfnGoogle);
                                        newTlfn.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Neither field is checked here, so an empty name or
                                                // phone is stored as typed.
                                                Usuario user = new Usuario();
                                                user.setNombre(etNombreGoogle.getText().toString());
                                                user.setUid(fUser.getUid());
                                                user.setCorreo(autenticacion.getCurrentUser().getEmail());
                                                user.setTlfn(etTlfnGoogle.getText().toString());
                                                // setValue replaces the whole user node, so the Cita
                                                // is added after it; in the other order the profile
                                                // write would erase the booking.
                                                referecia.child("Usuario").child(fUser.getUid()).setValue(user);
                                                Map<String, Object> cita = new HashMap<>();
                                                cita.put("Cita", CitasActivity.this.cita);
                                                referecia.child("Usuario").child(fUser.getUid()).updateChildren(cita);
                                                citaBarbero = new Cita(CitasActivity.this.dia, CitasActivity.this.mes,
                                                        CitasActivity.this.ano, CitasActivity.this.hora, minuto,
                                                        etNombreGoogle.getText().toString(), etTlfnGoogle.getText().toString(), fUser.getUid());
                                                Map<String, Object> citasBarbero = new HashMap<>();
                                                // Keyed by the new user's id, the same value stored
                                                // in the profile's uid field.
                                                citasBarbero.put(fUser.getUid(), citaBarbero);
                                                referecia.child("Barbero").child(uid).child("Citas").updateChildren(citasBarbero);
                                                Toast.makeText(CitasActivity.this, getString(R.string.addCita), Toast.LENGTH_SHORT).show();
                                                Intent intent = new Intent(CitasActivity.this, ResumenCitasActivity.class);
                                                intent.putExtra("Resumen", resumen);
                                                intent.putExtra("CosteDuracion", costeDuracion);
                                                intent.putExtra("nbar", nombreB);
                                                startActivity(conCita(intent));
                                                finish();
                                            }
                                        });
                                        newTlfn.show();
                                    }
                                });
                                etNombreDialog.show();
                            }
                        });
                        dialog.setNeutralButton(getString(R.string.cancelar), null);
                        dialog.show();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A refused or failed read writes nothing; the held date and time stay, so the
                    // user can press save again.
                    Toast.makeText(CitasActivity.this, getString(R.string.error) + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            referecia.onDisconnect();
        } else if (hasDia && hasMes && hasAno && guardar) {
            // Save was pressed with a date but no time. The next branch covers a time without a
            // date, and with neither no message is shown.
            Toast.makeText(this, getString(R.string.selectHora), Toast.LENGTH_SHORT).show();
        } else if (hasHora && hasMinuto && guardar){
            Toast.makeText(this, getString(R.string.selectFecha), Toast.LENGTH_SHORT).show();
        }
    }
}

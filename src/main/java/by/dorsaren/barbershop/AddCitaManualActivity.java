/*
 * Lets a barber add an appointment by hand: client name, surname, a 9-digit phone, a weekday date
 * from today on, and a time inside opening hours. The date and time pickers each pass only their
 * own parts to addCitaManual with finalizado false, and it keeps them in fields. The Add button
 * calls it again with "0" placeholders and finalizado true. Only then, and only if all five date
 * and time parts are set, a CitasManuales is built and written under Barbero/<uid>/Citas, and
 * control goes back to AgendaBarberoActivity. Cancel also goes back, without writing.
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
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import by.dorsaren.barbershop.model.CitasManuales;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Calendar;
import java.util.UUID;

public class AddCitaManualActivity extends AppCompatActivity {

    /**
     * Form inputs. The date and time fields act as buttons that open pickers and then show the
     * chosen value as text.
     */
    private EditText etNombreCliente, etNumTelCliente, etFechaCliente, etHoraCliente, etApellidoCliente;
    private Button btnAgregarCita, btnCancelarCita;
    /**
     * Built only when the appointment is complete, and read again inside the database callback to
     * get its key and value.
     */
    private CitasManuales citaManual;

    private FirebaseAuth fAuth;
    private FirebaseUser fUser;
    private DatabaseReference databaseReference;

    /**
     * Date and time parts kept between picker callbacks and the Add click. Each stays "" until its
     * picker accepts a value. The month is zero-based as DatePicker gives it, so a pick in March
     * stores "2".
     */
    private String diaCita = "";
    private String mesCita = "";
    private String anoCita = "";
    private String horaCita = "";
    private String minutoCita = "";

    /**
     * Set to true the first time the matching part is stored, and never reset. addCitaManual
     * checks all five before it writes.
     */
    private Boolean diaSeleccionado = false;
    private Boolean mesSeleccionado = false;
    private Boolean anoSeleccionado = false;
    private Boolean horaSeleccionada = false;
    private Boolean minutoSeleccionado = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cita_manual);

        etNombreCliente = findViewById(R.id.etNombreCliente);
        etNumTelCliente = findViewById(R.id.etNumTelCliente);
        etFechaCliente = findViewById(R.id.etFechaCliente);
        etHoraCliente = findViewById(R.id.etHoraCliente);
        etApellidoCliente = findViewById(R.id.etApellidoCliente);

        btnAgregarCita = findViewById(R.id.btnAdd);
        btnCancelarCita = findViewById(R.id.btnCancel);

        databaseReference = FirebaseDatabase.getInstance().getReference();
        fAuth = FirebaseAuth.getInstance();

        btnCancelarCita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a new AgendaBarberoActivity without flags, then closes this form, so Back
                // does not return to it.
                startActivity(new Intent(AddCitaManualActivity.this, AgendaBarberoActivity.class));
                finish();
            }
        });

        btnAgregarCita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nombreCliente = etNombreCliente.getText().toString();
                String telefonoCliente = etNumTelCliente.getText().toString();
                String apellidoCliente = etApellidoCliente.getText().toString();

                // Any empty field sends the user to validarCampos to mark the fields, and nothing
                // is saved.
                if (nombreCliente.equals("") || telefonoCliente.equals("") || apellidoCliente.equals("")) {
                    validarCampos();
                } else {
                    // The phone must pass isNumeric, which parses it as a whole number and
                    // requires exactly nine characters.
                    if (!isNumeric(telefonoCliente)) {
                        etNumTelCliente.setError(getString(R.string.numeric));
                    } else {
                        // Passing "0" for every date and time part keeps what the pickers stored.
                        // Passing true asks addCitaManual to save if all parts are present.
                        // The surname is kept with the name, the one name field of a booking.
                        addCitaManual("0", "0", "0", "0", "0", true, telefonoCliente, nombreCliente + " " + apellidoCliente);
                    }
                }
            }
        });

        etFechaCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Today's date is used both to open the picker on today and to reject earlier days
                // below.
                final Calendar c = Calendar.getInstance();
                int mes_actual = c.get(Calendar.MONTH);
                int ano_actual = c.get(Calendar.YEAR);
                int dia_actual = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog recogerFecha = new DatePickerDialog(AddCitaManualActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int mesSeleccionado, int diaSeleccionado) {
                        Calendar seleccion = Calendar.getInstance();
                        // A separate Calendar for the chosen day, used only to find its weekday.
                        // The checks above compare year, then month, then day against today, so an
                        // earlier day in the current month is refused while any day in a later
                        // month passes.
                        seleccion.set(year, mesSeleccionado, diaSeleccionado);
                        if (year < c.get(Calendar.YEAR)) {
                            Toast.makeText(AddCitaManualActivity.this, getString(R.string.noDisponibleAno), Toast.LENGTH_SHORT).show();
                        } else if (year == c.get(Calendar.YEAR) && mesSeleccionado < c.get(Calendar.MONTH)) {
                            Toast.makeText(AddCitaManualActivity.this, getString(R.string.noDisponibleMes), Toast.LENGTH_SHORT).show();
                        } else if (year == c.get(Calendar.YEAR) && mesSeleccionado == c.get(Calendar.MONTH)
                                && diaSeleccionado < c.get(Calendar.DAY_OF_MONTH)) {
                            Toast.makeText(AddCitaManualActivity.this, getString(R.string.noDisponibleDia), Toast.LENGTH_SHORT).show();
                        } else if (seleccion.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                            Toast.makeText(AddCitaManualActivity.this, getString(R.string.noDisponibleSabado), Toast.LENGTH_SHORT).show();
                        } else if (seleccion.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                            Toast.makeText(AddCitaManualActivity.this, getString(R.string.noDisponibleDomingo), Toast.LENGTH_SHORT).show();
                        } else {
                            // Only the date parts are real here; hour and minute are "0", so the
                            // stored time is left as it is.
                            addCitaManual(String.valueOf(diaSeleccionado), String.valueOf(mesSeleccionado), String.valueOf(year), "0", "0", false, "", "");
                            // The month is shown as stored, zero-based, so a March pick reads
                            // day/2/year.
                            etFechaCliente.setText(getString(R.string.seleccionFecha) + diaSeleccionado + "/" + mesSeleccionado + "/" + year);
                        }
                    }
                }
                        , ano_actual, mes_actual, dia_actual);
                recogerFecha.show();
            }
        });

        etHoraCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time picker opens on the current time in 24-hour mode (the last argument
                // true).
                final Calendar c = Calendar.getInstance();
                int hora_actual = c.get(Calendar.HOUR_OF_DAY);
                int minuto_actual = c.get(Calendar.MINUTE);
                TimePickerDialog recogerHora = new TimePickerDialog(AddCitaManualActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int horaSeleccionada, int minuteSeleccionado) {
                        // Accepted times are 10:00-13:44, 16:00-19:44 and 20:00-20:59.
                        if (horaSeleccionada < 10) {
                            Toast.makeText(AddCitaManualActivity.this, getString(R.string.noDisponibleHora), Toast.LENGTH_SHORT).show();
                        } else if (horaSeleccionada >= 14 && horaSeleccionada <= 15) {
                            Toast.makeText(AddCitaManualActivity.this, getString(R.string.noDisponibleHora), Toast.LENGTH_SHORT).show();
                        } else if (horaSeleccionada > 20) {
                            Toast.makeText(AddCitaManualActivity.this, getString(R.string.noDisponibleHora), Toast.LENGTH_SHORT).show();
                        } else if ((horaSeleccionada == 13 || horaSeleccionada == 19) && minuteSeleccionado >= 45) {
                            Toast.makeText(AddCitaManualActivity.this, getString(R.string.noDisponibleHora), Toast.LENGTH_SHORT).show();
                        } else {
                            // Only the time parts are real here; the date parts are "0", so the
                            // stored date is left as it is.
                            addCitaManual("0", "0", "0", String.valueOf(horaSeleccionada), String.valueOf(minuteSeleccionado), false, "", "");
                            // Minutes are not zero-padded, so 10:05 shows as 10:5.
                            etHoraCliente.setText(getString(R.string.seleccionHora) + horaSeleccionada + ":" + minuteSeleccionado);
                        }
                    }
                }, hora_actual, minuto_actual, true);
                recogerHora.show();
            }
        });
    }

    //Método para validar los campos del formulario
    private boolean validarCampos() {
        // Marks each empty field on its own, so when both name and phone are empty both show the
        // required error at once.
        String nombreCliente = etNombreCliente.getText().toString();
        String telefonoCliente = etNumTelCliente.getText().toString();
        String apellidoCliente = etApellidoCliente.getText().toString();
        if (nombreCliente.equals("")) {
            etNombreCliente.setError(getString(R.string.requerido));
        }
        if (apellidoCliente.equals("")) {
            etApellidoCliente.setError(getString(R.string.requerido));
        }
        if (telefonoCliente.equals("")) {
            etNumTelCliente.setError(getString(R.string.requerido));
        }

        return true;
    }

    /**
     * Integer.parseInt rejects any non-digit character, so "12345678a" gives false. Any nine
     * digits fit in an int (at most 999999999), so a nine-digit number is never lost to overflow.
     * A shorter or longer number that parses still gives false because of the length test.
     */
    private boolean isNumeric(String numero) {
        boolean esNumerico;

        try {
            Integer.parseInt(numero);
            esNumerico = numero.length() == 9;
        } catch (NumberFormatException nfe) {
            esNumerico = false;
        }
        return esNumerico;
    }

    /**
     * Merges the given parts into the stored ones, and writes the appointment only once all five
     * parts are set and finalizado is true. Any part passed as "0" leaves the stored value
     * unchanged; the month is taken with its day and the minute with its hour, as January and :00
     * are "0" too.
     */
    private void addCitaManual(String dia, String mes, String ano, String hora, String min, boolean finalizado, String numtel, String nombre) {
        if (!dia.equals("0")) {
            diaCita = dia;
            diaSeleccionado = true;
        }
        if (!dia.equals("0")) {
            mesCita = mes;
            mesSeleccionado = true;
        }
        if (!ano.equals("0")) {
            anoCita = ano;
            anoSeleccionado = true;
        }
        if (!hora.equals("0")) {
            horaCita = hora;
            horaSeleccionada = true;
        }
        if (!hora.equals("0")) {
            minutoCita = min;
            minutoSeleccionado = true;
        }

        if (diaSeleccionado && mesSeleccionado && anoSeleccionado && horaSeleccionada && minutoSeleccionado && finalizado) {
            // A fresh random UUID is passed last, so each manual booking gets its own id, and two
            // bookings at the same time do not collide.
            citaManual = new CitasManuales(diaCita, mesCita, anoCita, horaCita, minutoCita, numtel, nombre, UUID.randomUUID().toString());
            fUser = fAuth.getCurrentUser();

            // The appointment is written only if a Barbero node already exists for the signed-in
            // user. It is read once, so a later change there does not write this entry again.
            databaseReference.child("Barbero").child(fUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // The booking is stored as a child of Citas under its own id, the same
                        // node AgendaBarberoActivity listens to, so the agenda refreshes with the
                        // new entry.
                        databaseReference.child("Barbero").child(fUser.getUid()).child("Citas").child(citaManual.getIdCliente()).setValue(citaManual);
                        // CLEAR_TOP with SINGLE_TOP brings the existing agenda in the task back to
                        // the front and removes the screens above it, instead of stacking a second
                        // agenda.
                        startActivity(new Intent(AddCitaManualActivity.this, AgendaBarberoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        finish();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // On a read error the form stays open with its values kept, so the user can
                    // press Add again.
                    Toast.makeText(AddCitaManualActivity.this, getString(R.string.error) + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

            databaseReference.onDisconnect();
        }
    }
}

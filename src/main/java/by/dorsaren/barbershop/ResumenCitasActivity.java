/*
 * Shows the final summary of a booking built from intent extras and, for a new booking, offers to
 * add it to the device calendar. onCreate reads the extras into fields, composes the text and
 * calls agregarEvento only when no existing-booking text was passed. agregarEvento reads the date
 * and time fields, so they must be set first. Tapping the summary opens ListViewCitasActivity for
 * the same barbershop, and the options menu opens settings or signs out back to SelectActivity.
 */
package by.dorsaren.barbershop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import java.util.Calendar;

public class ResumenCitasActivity extends AppCompatActivity {
    private String uidBarberia,nameBarber;
    private String resumenString,coste;
    private FirebaseAuth fAut;
    private TextView resumen;
    private String dia, mes, ano, hora, minuto, cita;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumen_citas);

        resumen = findViewById(R.id.tvResumenFinalCitas);

        fAut = FirebaseAuth.getInstance();

        Bundle resumenCita = getIntent().getExtras();
        if (resumenCita!= null){
            resumenString = resumenCita.getString("Resumen");
            // When both keys are present, "Resu" wins over "Resumen". Likewise "uidBarber" wins
            // over "uidBarberFinal" below.
            if (resumenCita.getString("Resu")!= null){
                resumenString = resumenCita.getString("Resu");
            }

            coste = resumenCita.getString("CosteDuracion");

            uidBarberia = resumenCita.getString("uidBarberFinal");
            if (resumenCita.getString("uidBarber")!= null){
                uidBarberia = resumenCita.getString("uidBarber");
            }

            nameBarber = resumenCita.getString("nbar");

            dia = resumenCita.getString("d");
            mes = resumenCita.getString("m");
            ano = resumenCita.getString("a");
            hora = resumenCita.getString("h");
            minuto = resumenCita.getString("mi");
        }

        // A changed booking comes without its price
        cita = getString(R.string.resumenCita1) + nameBarber + getString(R.string.resumenCita2)+ resumenString + "\n" + (coste != null ? coste : "");

        // Passing "CitaExistente" replaces the composed text with that string and skips the
        // calendar offer.
        if (resumenCita.getString("CitaExistente")!= null){
            cita = resumenCita.getString("CitaExistente");
        }else{
            agregarEvento(this);
        }

        resumen.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        resumen.setText(cita);

        fAut = FirebaseAuth.getInstance();

        // The click forwards the barbershop uid and name, so the list screen opens on that shop.
        resumen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(ResumenCitasActivity.this,ListViewCitasActivity.class).
                        putExtra("uidB",uidBarberia).putExtra("nbarberia",nameBarber));

            }
        });
    }

    /**
     * Agrega a google calendar un evento
     * @param activity
     */
    public void agregarEvento(final Activity activity) {

        // Starts from the current time, so the seconds and milliseconds carry over. Each date and
        // time extra must be an integer string, or parseInt throws.
        Calendar calendar = Calendar.getInstance();
        String descripcion = getIntent().getStringExtra("opcion");

        calendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt(dia));
        // Calendar.MONTH counts from 0, so the "m" extra is taken as a zero-based index: "5" gives
        // June.
        calendar.set(Calendar.MONTH,Integer.parseInt(mes));
        calendar.set(Calendar.YEAR,Integer.parseInt(ano));
        calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(hora));
        calendar.set(Calendar.MINUTE,Integer.parseInt(minuto));

        final Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendar.getTimeInMillis());
        // The event ends one hour after it begins, e.g. a 10:30 start ends at 11:30.
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendar.getTimeInMillis()+DateUtils.HOUR_IN_MILLIS);
        intent.putExtra(CalendarContract.Events.ALL_DAY, false);
        intent.putExtra(CalendarContract.Events.RRULE, "FREQ=DAILY;COUNT=1");
        intent.putExtra(CalendarContract.Events.CALENDAR_COLOR,"Blue");
        intent.putExtra(CalendarContract.Events.TITLE, getString(R.string.resumenIntent1));
        intent.putExtra(CalendarContract.Events.DESCRIPTION,descripcion);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, "Plaza Mayor de Ejemplo, 10, 00000 Villaejemplo");
        intent.putExtra(CalendarContract.Events.DURATION, "P60M");
        intent.putExtra(CalendarContract.ACTION_EVENT_REMINDER,"LOCAL");

        // The calendar editor opens only if the user answers yes, and the neutral button just
        // dismisses the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setMessage(getString(R.string.resumenAlert))
                .setPositiveButton(getString(R.string.resumenAlertSi), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(intent);
                    }
                });
        alert.setNeutralButton(getString(R.string.resumenAlertNo),null);
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuajustes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_settings) {

            startActivity(new Intent(ResumenCitasActivity.this, SettingsActivity.class));
            Toast.makeText(this, getString(R.string.action_settings), Toast.LENGTH_SHORT).show();

        }else if (id == R.id.iCierreSesion){
            // Signs out before leaving and passes estado=false, which SelectActivity forwards to
            // the login screen. finish drops this screen from the back stack.
            fAut.signOut();

            Intent intent = new Intent(ResumenCitasActivity.this, SelectActivity.class);
            intent.putExtra("estado",false);
            startActivity(intent);
            Toast.makeText(ResumenCitasActivity.this, getString(R.string.logOut), Toast.LENGTH_SHORT).show();
            finish();
        }

        // Falls through to the superclass for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }
}

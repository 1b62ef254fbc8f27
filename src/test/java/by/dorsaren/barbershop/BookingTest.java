/*
 * Tests of the client's side of booking: listing barbershops, picking services and their price,
 * making, changing and cancelling a booking, and the date and time rules that every booking screen
 * shares. Static helpers set up the barbershop b1 and a signed-in client, walk from the service
 * screen to a saved booking, and read a stored booking back as "d/m/y h:m" text, which the tests
 * compare against both copies, under Usuario and under Barbero/b1/Citas. BarberTest reuses
 * barberia, date and cita from here.
 */
package by.dorsaren.barbershop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import by.dorsaren.barbershop.model.Barberia;
import by.dorsaren.barbershop.model.Barbers;
import by.dorsaren.barbershop.model.Cita;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class BookingTest extends AppTest {

    /**
     * Writes a whole Barbero node with a fixed phone and address; the e-mail is left unset.
     */
    static void barberia(String uid, String nombreBarberia, String nombre) {
        Barberia barberia = new Barberia();
        barberia.setNombreBarberia(nombreBarberia);
        barberia.setNombre(nombre);
        barberia.setTlfn("612345678");
        barberia.setAddress("calle mayor 1");
        barberia.setUid(uid);
        db().child("Barbero").child(uid).setValue(barberia);
    }

    /** A signed-in client with a Usuario node, and the barbershop b1. */
    static String client() {
        barberia("b1", "la navaja", "luis");
        String uid = ClientAccountTest.client("ana@example.com");
        // The account is signed in again with its password after the profile is made, so screens
        // opened next see this client as the current user.
        auth().signInWithEmailAndPassword("ana@example.com", "Secreto.1");
        idle();
        return uid;
    }

    static ActivityInfoPeluquero info() {
        // No booking may be stored for the client yet, or this screen sends the client on to the
        // summary instead.
        return start(ActivityInfoPeluquero.class, new Intent(RuntimeEnvironment.getApplication(), ActivityInfoPeluquero.class)
                .putExtra("numTel", "612345678").putExtra("referencia", "b1").putExtra("nombre", "la navaja"));
    }

    /** The men's cut picked in the service screen, then the booking screen it opens. */
    static CitasActivity citas() {
        ActivityInfoPeluquero info = info();
        // Only the men's cut is ticked, so the summary later reads that service and 8€.
        click(info, R.id.rbCorteCaballero);
        click(info, R.id.btnSiguiente);
        return follow(info, CitasActivity.class);
    }

    /** Books the day at hour:minute from the service screen; returns the summary's intent. */
    static Intent book(Calendar day, int hour, int minute) {
        CitasActivity citas = citas();
        click(citas, R.id.btnCalendario);
        pickDate(day);
        click(citas, R.id.btnHora);
        pickTime(hour, minute);
        click(citas, R.id.btnGuardar);
        // The summary is returned as the intent it was started with, not started itself; a test
        // passes it to start when it needs the screen.
        return opened(citas, ResumenCitasActivity.class);
    }

    static ListViewCitasActivity changeScreen() {
        // The change screen needs the barbershop's uid and name as extras; the stored booking it
        // shows comes from the tree.
        return start(ListViewCitasActivity.class, new Intent(RuntimeEnvironment.getApplication(), ListViewCitasActivity.class)
                .putExtra("uidB", "b1").putExtra("nbarberia", "la navaja"));
    }

    static String date(Calendar day) {
        // Month is Calendar's zero-based index and nothing is padded: day 3 of January gives
        // "3/0/" followed by the year.
        return day.get(Calendar.DAY_OF_MONTH) + "/" + day.get(Calendar.MONTH) + "/" + day.get(Calendar.YEAR);
    }

    static String cita(String path) {
        // A missing key reads as "null" in the result, so a removed booking never matches a date.
        Object dia = stored(path + "/dia");
        return dia + "/" + stored(path + "/mes") + "/" + stored(path + "/ano") + " " + stored(path + "/hora") + ":" + stored(path + "/minuto");
    }

    @Test
    public void selectBarberListsEveryBarbershop() {
        barberia("b1", "la navaja", "luis");
        barberia("b2", "el peine", "eva");
        SelectBarberActivity list = start(SelectBarberActivity.class);
        // The second row must be b2, written after b1.
        View second = row(list, R.id.rvBarberos, 1);
        String expected = new Barbers("el peine", "eva", "612345678", "calle mayor 1", "b2").toString();
        assertEquals(expected, ((TextView) second.findViewById(R.id.tvBarberos)).getText().toString());
        second.findViewById(R.id.btnDetalles).performClick();
        // The details screen shows the same text as the row.
        assertEquals(expected, text(follow(list, DetalleActivity.class), R.id.tvVerDetalle));
        second.findViewById(R.id.btnSeleccionar).performClick();
        Intent info = opened(list, ActivityInfoPeluquero.class);
        assertEquals("b2", info.getStringExtra("referencia"));
        assertEquals("el peine", info.getStringExtra("nombre"));
        assertEquals("612345678", info.getStringExtra("numTel"));
    }

    @Test
    public void pickedServicesOpenTheBookingAndTheContactButtonsWork() {
        client();
        ActivityInfoPeluquero info = info();
        // Next with nothing ticked only shows selecOpcion.
        click(info, R.id.btnSiguiente);
        assertEquals(string(R.string.selecOpcion), toast());
        click(info, R.id.rbCorteCaballero);
        click(info, R.id.rbArregloBarba);
        click(info, R.id.btnSiguiente);
        Intent citas = opened(info, CitasActivity.class);
        // Each picked service adds its name and a newline; men's cut 8€ plus beard 4€ give the 12€
        // passed on.
        assertEquals(string(R.string.corteCaballero) + "\n" + string(R.string.arregloBarba) + "\n", citas.getStringExtra("Resumen"));
        assertEquals(string(R.string.tiempoCoste) + "12€", citas.getStringExtra("CosteDuracion"));
        assertEquals("b1", citas.getStringExtra("uid"));
        assertEquals("la navaja", citas.getStringExtra("nb"));

        click(info, R.id.imgBtnTel);
        // Before the permissions are granted, each button shows a permission toast.
        assertEquals(string(R.string.permisoLlamada), toast());
        click(info, R.id.imgBtnMaps);
        assertEquals(string(R.string.permisoLocation), toast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
        click(info, R.id.imgBtnTel);
        assertEquals("tel:612345678", shadowOf(info).getNextStartedActivity().getDataString());
        click(info, R.id.imgBtnMaps);
        // Once granted, the call button dials the shop's number and the map button opens fixed
        // coordinates.
        assertEquals("geo:37.000000,-3.000000(Jaen)", shadowOf(info).getNextStartedActivity().getDataString());
        click(info, R.id.imgBtnIG);
        Intent instagram = shadowOf(info).getNextStartedActivity();
        assertEquals("com.instagram.android", instagram.getPackage());
        assertTrue(instagram.getDataString().startsWith("https://www.instagram.com/"));
    }

    @Test
    public void runningPriceOfEachServiceAndOfTheCombinedOne() {
        client();
        ActivityInfoPeluquero info = info();
        // Each row pairs a service with the price shown when it alone is ticked.
        int[][] prices = {{R.id.rbCorteCaballero, 8}, {R.id.rbCorteNino, 5}, {R.id.rbArregloBarba, 4}, {R.id.rbLavado, 5},
                {R.id.rbCejas, 3}, {R.id.rbDesrrizado, 10}, {R.id.rbTodo, 12}};
        for (int[] price : prices) {
            click(info, price[0]);
            assertEquals(string(R.string.tiempoCoste) + price[1] + "€", text(info, R.id.tvResumen));
            // A second click unticks it, bringing the price back to 0€ and emptying tvTexto.
            click(info, price[0]);
            assertEquals(string(R.string.tiempoCoste) + "0€", text(info, R.id.tvResumen));
            assertEquals("", text(info, R.id.tvTexto));
        }
        click(info, R.id.rbCorteCaballero);
        click(info, R.id.rbLavado);
        // Men's cut plus wash make 13€, and the child's cut is disabled while the men's cut is
        // ticked.
        assertTrue(!info.findViewById(R.id.rbCorteNino).isEnabled());
        // The combined service sets the price to its own 12€ and disables four of the other
        // services.
        click(info, R.id.rbTodo);
        assertEquals(string(R.string.tiempoCoste) + "12€", text(info, R.id.tvResumen));
        for (int id : new int[] {R.id.rbCorteCaballero, R.id.rbCorteNino, R.id.rbLavado, R.id.rbDesrrizado}) {
            assertTrue(!info.findViewById(id).isEnabled());
        }
        click(info, R.id.rbTodo);
        // Unticking it brings back 13€, from the men's cut and wash still ticked, and enables the
        // wash again.
        assertEquals(string(R.string.tiempoCoste) + "13€", text(info, R.id.tvResumen));
        assertTrue(info.findViewById(R.id.rbLavado).isEnabled());
    }

    @Test
    public void anExistingBookingSendsTheClientToItsSummary() {
        String uid = client();
        // Storing a booking before the service screen opens makes it skip to the summary at once.
        db().child("Usuario").child(uid).child("Cita").setValue(new Cita("8", "0", "2027", "10", "30"));
        ActivityInfoPeluquero info = info();
        Intent resumen = opened(info, ResumenCitasActivity.class);
        // The summary text names the shop in capitals and includes the stored date as d/m/y.
        assertTrue(resumen.getStringExtra("CitaExistente").startsWith("¡Tienes una cita en LA NAVAJA!"));
        assertTrue(resumen.getStringExtra("CitaExistente").contains("8/0/2027"));
        assertEquals(string(R.string.citaExistente), toast());
        assertTrue(info.isFinishing());
    }

    @Test
    public void bookingWritesBothCopiesAndOpensTheSummary() {
        String uid = client();
        Calendar day = weekdayOfNextJanuary();
        CitasActivity citas = citas();
        // Opening the booking screen shows the horarioMensaje dialog at once.
        assertEquals(string(R.string.horarioMensaje), dialogMessage());
        click(citas, R.id.btnCalendario);
        pickDate(day);
        click(citas, R.id.btnGuardar);
        // Saving with a date but no time is refused with selectHora.
        assertEquals(string(R.string.selectHora), toast());
        click(citas, R.id.btnHora);
        pickTime(16, 0);
        click(citas, R.id.btnGuardar);
        Intent resumen = opened(citas, ResumenCitasActivity.class);
        assertEquals("16", resumen.getStringExtra("h"));
        assertEquals(date(day) + " 16:0", cita("Usuario/" + uid + "/Cita"));
        assertEquals(date(day) + " 16:0", cita("Barbero/b1/Citas/" + uid));
        // The barber's copy takes the client's name and phone from the Usuario profile and the
        // client's uid as idCliente.
        assertEquals("ana", stored("Barbero/b1/Citas/" + uid + "/nombre"));
        assertEquals("612345678", stored("Barbero/b1/Citas/" + uid + "/tlfn"));
        assertEquals(uid, stored("Barbero/b1/Citas/" + uid + "/idCliente"));
    }

    @Test
    public void aClientWithNoUsuarioNodeGivesNameAndPhoneThenReachesTheSummary() {
        barberia("b1", "la navaja", "luis");
        // A fresh account with no Usuario node, so the booking has no name or phone to copy.
        String uid = account("eva@gmail.com", "Secreto.1", true);
        CitasActivity citas = citas();
        click(citas, R.id.btnCalendario);
        pickDate(weekdayOfNextJanuary());
        click(citas, R.id.btnHora);
        pickTime(10, 30);
        click(citas, R.id.btnGuardar);
        assertEquals(string(R.string.alertCita), dialogMessage());
        // The alert is accepted, then the name and the phone are asked for one dialog after
        // another; each is typed into the first EditText of the latest dialog.
        press(DialogInterface.BUTTON_POSITIVE);
        find(dialog().getWindow().getDecorView(), EditText.class).setText("Eva");
        press(DialogInterface.BUTTON_POSITIVE);
        find(dialog().getWindow().getDecorView(), EditText.class).setText("698765432");
        press(DialogInterface.BUTTON_POSITIVE);
        ResumenCitasActivity resumen = follow(citas, ResumenCitasActivity.class);
        assertTrue(text(resumen, R.id.tvResumenFinalCitas).contains("la navaja"));
        // The name given in the dialog is written into the new Usuario node, the phone into the
        // barber's copy.
        assertEquals("Eva", stored("Usuario/" + uid + "/nombre"));
        assertEquals("698765432", stored("Barbero/b1/Citas/" + uid + "/tlfn"));
        assertEquals("30", stored("Usuario/" + uid + "/Cita/minuto"));
    }

    @Test
    public void summaryOffersTheCalendarEventAndLeadsOn() {
        client();
        Calendar day = weekdayOfNextJanuary();
        ResumenCitasActivity resumen = start(ResumenCitasActivity.class, book(day, 16, 30));
        // The summary joins the shop name, the picked service and its price between the
        // resumenCita strings.
        assertEquals(string(R.string.resumenCita1) + "la navaja" + string(R.string.resumenCita2) + string(R.string.corteCaballero)
                + "\n\n" + string(R.string.tiempoCoste) + "8€", text(resumen, R.id.tvResumenFinalCitas));
        assertEquals(string(R.string.resumenAlert), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent event = shadowOf(resumen).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        day.set(Calendar.HOUR_OF_DAY, 16);
        day.set(Calendar.MINUTE, 30);
        // Both times are cut to whole minutes, since weekdayOfNextJanuary keeps the current
        // seconds and milliseconds.
        assertEquals(day.getTimeInMillis() / 60000, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) / 60000);

        // Tapping the summary leads to the change screen for the same barbershop.
        click(resumen, R.id.tvResumenFinalCitas);
        assertEquals("b1", opened(resumen, ListViewCitasActivity.class).getStringExtra("uidB"));
        resumen.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        opened(resumen, SettingsActivity.class);
        resumen.onOptionsItemSelected(new RoboMenuItem(R.id.iCierreSesion));
        // Logging out opens SelectActivity with estado false and signs the client out.
        assertEquals(false, opened(resumen, SelectActivity.class).getBooleanExtra("estado", true));
        assertNull(auth().getCurrentUser());
        assertEquals(string(R.string.logOut), toast());
    }

    @Test
    public void changingOnlyTheDateOrOnlyTheTimeKeepsTheOtherPart() {
        String uid = client();
        ListViewCitasActivity change = changeScreen();
        click(change, R.id.etFechaList);
        click(change, R.id.etHoraList);
        // With no booking stored yet, the time picker opens at the current hour.
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), ((TimePicker) find(dialog().getWindow().getDecorView(), TimePicker.class)).getHour());
        Calendar day = weekdayOfNextJanuary();
        book(day, 16, 30);
        change = changeScreen();
        // Once booked, the change screen shows the stored date with a trailing dot and the time.
        assertEquals(date(day) + ".", text(change, R.id.etFechaList));
        assertEquals("16:30", text(change, R.id.etHoraList));
        Calendar later = weekdayOfNextJanuary();
        later.add(Calendar.DAY_OF_MONTH, 7);
        click(change, R.id.etFechaList);
        // Picking only a date saves at once and opens the summary, keeping the 16:30 time.
        pickDate(later);
        assertTrue(text(follow(change, ResumenCitasActivity.class), R.id.tvResumenFinalCitas).endsWith("16:30\n"));
        assertEquals(date(later) + " 16:30", cita("Usuario/" + uid + "/Cita"));
        assertEquals(date(later) + " 16:30", cita("Barbero/b1/Citas/" + uid));

        change = changeScreen();
        click(change, R.id.etHoraList);
        pickTime(10, 15);
        // A time alone is saved through the save button and a confirmation, keeping the date.
        click(change, R.id.btnGuardarNuevaCita);
        press(DialogInterface.BUTTON_POSITIVE);
        follow(change, ResumenCitasActivity.class);
        assertEquals(date(later) + " 10:15", cita("Usuario/" + uid + "/Cita"));
        assertEquals(date(later) + " 10:15", cita("Barbero/b1/Citas/" + uid));
        // The name in the barber's copy survives the change.
        assertEquals("ana", stored("Barbero/b1/Citas/" + uid + "/nombre"));
    }

    @Test
    public void cancellingRemovesBothCopies() {
        String uid = client();
        Calendar day = weekdayOfNextJanuary();
        book(day, 11, 0);
        ListViewCitasActivity change = changeScreen();
        // The booking is moved a week on first, so the cancel applies to a changed booking.
        day.add(Calendar.DAY_OF_MONTH, 7);
        click(change, R.id.etFechaList);
        pickDate(day);
        follow(change, ResumenCitasActivity.class);
        change = changeScreen();
        click(change, R.id.btnCancelarCita);
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the cancel leads back to the barbershop list.
        opened(change, SelectBarberActivity.class);
        assertNull(stored("Usuario/" + uid + "/Cita"));
        assertNull(stored("Barbero/b1/Citas/" + uid));
        assertEquals(string(R.string.cancelCitaSi), toast());
    }

    @Test
    public void closedScreensNoLongerFollowTheTree() {
        String uid = client();
        ActivityController<SelectBarberActivity> list = Robolectric.buildActivity(SelectBarberActivity.class).setup();
        ActivityController<AgendaBarberoActivity> agenda = Robolectric.buildActivity(AgendaBarberoActivity.class).setup();
        // Destroyed right after setup, while no booking exists yet for the client.
        ActivityInfoPeluquero info = Robolectric.buildActivity(ActivityInfoPeluquero.class, new Intent(RuntimeEnvironment.getApplication(), ActivityInfoPeluquero.class)
                .putExtra("referencia", "b1").putExtra("nombre", "la navaja")).setup().destroy().get();
        idle();
        RecyclerView barbers = list.get().findViewById(R.id.rvBarberos), citas = agenda.get().findViewById(R.id.rvLISTACITAS);
        RecyclerView.Adapter<?> barbersShown = barbers.getAdapter(), citasShown = citas.getAdapter();
        list.destroy();
        agenda.destroy();
        // Writes an open screen would react to: a new barbershop, a booking in the agenda and a
        // booking for the client.
        barberia("b2", "el peine", "eva");
        db().child("Barbero").child(uid).child("Citas").child("c1").setValue(new Cita("8", "0", "2027", "10", "30", "ana", "612345678", "c1"));
        db().child("Usuario").child(uid).child("Cita").setValue(new Cita("8", "0", "2027", "10", "30"));
        idle();
        // The adapters are unchanged and nothing is started, so the destroyed screens stopped
        // listening.
        assertSame(barbersShown, barbers.getAdapter());
        assertSame(citasShown, citas.getAdapter());
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void dateAndTimeRulesOfEveryBookingScreen() {
        client();
        db().child("Usuario").child(auth().getUid()).child("Cita").setValue(new Cita("8", "0", "2027", "10", "30"));
        Intent editar = new Intent(RuntimeEnvironment.getApplication(), EditarCitaBarberoActivity.class)
                .putExtra("diaCita", "8").putExtra("mesCita", "0").putExtra("anoCita", "2027").putExtra("horaCita", "10")
                .putExtra("minCita", "30").putExtra("tlfnCita", "612345678").putExtra("nombreCCita", "ana").putExtra("uidCCita", "c1");
        Intent reserva = new Intent(RuntimeEnvironment.getApplication(), CitasActivity.class)
                .putExtra("Resumen", "").putExtra("CosteDuracion", "").putExtra("uid", "b1").putExtra("nb", "la navaja");
        // Each row gives a screen, its date button and date field, then its time button and time
        // field; only the booking screen has buttons apart from its fields.
        List<Object[]> screens = Arrays.asList(
                new Object[] {start(CitasActivity.class, reserva), R.id.btnCalendario, R.id.tvFecha, R.id.btnHora, R.id.tvHora},
                new Object[] {start(EditarCitaBarberoActivity.class, editar), R.id.etFechaBarber, R.id.etFechaBarber, R.id.etHoraBarber, R.id.etHoraBarber},
                new Object[] {start(AddCitaManualActivity.class), R.id.etFechaCliente, R.id.etFechaCliente, R.id.etHoraCliente, R.id.etHoraCliente},
                new Object[] {changeScreen(), R.id.etFechaList, R.id.etFechaList, R.id.etHoraList, R.id.etHoraList});
        // Yesterday may lie in an earlier year, an earlier month or just an earlier day, so any of
        // the three past-date toasts is accepted.
        List<String> past = Arrays.asList(string(R.string.noDisponibleAno), string(R.string.noDisponibleMes), string(R.string.noDisponibleDia));
        for (Object[] screen : screens) {
            Activity activity = (Activity) screen[0];
            int dateButton = (Integer) screen[1], dateField = (Integer) screen[2], timeButton = (Integer) screen[3], timeField = (Integer) screen[4];
            String name = activity.getClass().getSimpleName();
            String shown = text(activity, dateField);
            click(activity, dateButton);
            pickDate(daysAgo(1));
            assertTrue(name, past.contains(toast()));
            click(activity, dateButton);
            pickDate(next(Calendar.SATURDAY));
            assertEquals(name, string(R.string.noDisponibleSabado), toast());
            click(activity, dateButton);
            pickDate(next(Calendar.SUNDAY));
            assertEquals(name, string(R.string.noDisponibleDomingo), toast());
            // Rejected dates leave the field as it was.
            assertEquals(name, shown, text(activity, dateField));

            shown = text(activity, timeField);
            // All these times are refused while 13:30 below is accepted, so the cut-off falls
            // between 13:30 and 13:45.
            for (int[] time : new int[][] {{9, 59}, {14, 10}, {13, 45}, {19, 50}, {21, 0}}) {
                click(activity, timeButton);
                pickTime(time[0], time[1]);
                assertEquals(name + time[0], string(R.string.noDisponibleHora), toast());
                assertEquals(name, shown, text(activity, timeField));
            }
            click(activity, timeButton);
            pickTime(13, 30);
            assertTrue(name, text(activity, timeField).contains("13:30"));
            shown = text(activity, dateField);
            click(activity, dateButton);
            pickDate(weekdayOfNextJanuary());
            // A valid weekday must change the date field, showing that accepted picks are written.
            assertNotEquals(name, shown, text(activity, dateField));
        }
    }
}

/*
 * Tests of the barber's side, from sign-up and log-in to the agenda and its bookings, each driving
 * the screens through the AppTest helpers and then checking toasts, field errors, opened screens
 * and the stored tree. The barber helper sets up a signed-in barber with one client booking kept
 * in both copies, under Usuario and under the barber's Citas, which the agenda, edit and cancel
 * tests then read and change.
 */
package by.dorsaren.barbershop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import by.dorsaren.barbershop.model.Cita;
import by.dorsaren.barbershop.model.Citas;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.fakes.RoboMenuItem;

public class BarberTest extends AppTest {

    /**
     * Opens the sign-up form from the log-in screen, fills it and sends it; shop name and address
     * are always the same, the other five fields come from the caller.
     */
    private static RegistroBarberoActivity signUpForm(String nombre, String tlfn, String correo, String pass, String confir) {
        LoginBarberoActivity login = start(LoginBarberoActivity.class);
        click(login, R.id.btnRegistro);
        RegistroBarberoActivity form = follow(login, RegistroBarberoActivity.class);
        type(form, R.id.etNombreBarberia, "La Navaja");
        type(form, R.id.etNombreBarbero, nombre);
        type(form, R.id.etTlfnBarberia, tlfn);
        type(form, R.id.etAddressBarberia, "Calle Mayor 1");
        type(form, R.id.etCorreoBarbero, correo);
        type(form, R.id.etPassBarbero, pass);
        type(form, R.id.etPassRConfirBarbero, confir);
        click(form, R.id.btnLoginR);
        return form;
    }

    /** A signed-in barber with his Barbero node and a client's booking c1 in his agenda. */
    private static String barber() {
        // Created verified, so the log-in check for an unverified e-mail does not stop this
        // barber.
        String uid = account("luis@example.com", "Secreto.1", true);
        BookingTest.barberia(uid, "la navaja", "luis");
        // Both copies carry the same date and time; month "0" is January.
        db().child("Usuario").child("c1").child("Cita").setValue(new Cita("8", "0", "2027", "10", "30"));
        db().child("Barbero").child(uid).child("Citas").child("c1").setValue(new Cita("8", "0", "2027", "10", "30", "ana", "612345678", "c1"));
        idle();
        return uid;
    }

    private static View agendaRow(AgendaBarberoActivity agenda) {
        return row(agenda, R.id.rvLISTACITAS, 0);
    }

    @Test
    public void signUpPicksThePhotoAndWritesTheBarberoNode() {
        LoginBarberoActivity login = start(LoginBarberoActivity.class);
        click(login, R.id.btnRegistro);
        RegistroBarberoActivity form = follow(login, RegistroBarberoActivity.class);
        click(form, R.id.btnAddFoto);
        // The started intent carries the gallery picker as its EXTRA_INTENT, the way a chooser
        // wraps it, so the picker is read from there.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        Intent picker = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
        assertEquals("image/*", picker.getType());
        // Hands back a bundled drawable as the picked image; the ImageView holding a drawable
        // afterwards shows the result was used.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("android.resource://by.dorsaren.barbershop/" + R.drawable.aviso)));
        assertNotNull(((ImageView) form.findViewById(R.id.ivImagen)).getDrawable());

        form = signUpForm("Luis", "612345678", "luis@example.com", "Secreto.1", "Secreto.1");
        // Opening the log-in screen again marks a completed sign-up.
        opened(form, LoginBarberoActivity.class);
        String uid = auth().getUid();
        // The shop name, barber name and address are expected in lower case and the e-mail with
        // its dots removed; no password key is stored.
        assertEquals("la navaja", stored("Barbero/" + uid + "/nombreBarberia"));
        assertEquals("luis", stored("Barbero/" + uid + "/nombre"));
        assertEquals("612345678", stored("Barbero/" + uid + "/tlfn"));
        assertEquals("calle mayor 1", stored("Barbero/" + uid + "/address"));
        assertEquals("luis@examplecom", stored("Barbero/" + uid + "/correo"));
        assertNull(stored("Barbero/" + uid + "/pass"));
        assertEquals(uid, stored("Barbero/" + uid + "/uid"));
    }

    @Test
    public void signUpRulesMarkTheFirstFailingField() {
        // An empty form marks each of the five checked fields as required, not just the first.
        RegistroBarberoActivity form = signUpForm("", "", "", "", "");
        for (int id : new int[] {R.id.etNombreBarbero, R.id.etTlfnBarberia, R.id.etCorreoBarbero, R.id.etPassBarbero, R.id.etPassRConfirBarbero}) {
            assertEquals(string(R.string.requerido), error(form, id));
        }
        // A name holding a symbol is rejected with this literal character list as the error text.
        assertEquals("|@#$%€&", error(signUpForm("Lu$is", "612345678", "l@example.com", "Secreto.1", "Secreto.1"), R.id.etNombreBarbero));
        // Ten digits fail where nine pass.
        assertEquals(string(R.string.noValid), error(signUpForm("Luis", "6123456789", "l@example.com", "Secreto.1", "Secreto.1"), R.id.etTlfnBarberia));
        assertEquals(string(R.string.noValid), error(signUpForm("Luis", "612345678", "l@@example.com", "Secreto.1", "Secreto.1"), R.id.etCorreoBarbero));
        // Each lacks one thing the accepted password has: an upper-case letter, a lower-case
        // letter, a symbol, a digit, or its length, the last one having all four kinds but only
        // five characters.
        for (String weak : new String[] {"secreto.1", "SECRETO.1", "Secreto11", "Secreto.", "Sec.1"}) {
            assertEquals(weak, string(R.string.noValid), error(signUpForm("Luis", "612345678", "l@example.com", weak, weak), R.id.etPassBarbero));
            assertEquals(string(R.string.passRequisitos), toast());
        }
        form = signUpForm("Luis", "612345678", "l@example.com", "Secreto.1", "Secreto.2");
        assertEquals(string(R.string.noValid), error(form, R.id.etPassRConfirBarbero));
        assertEquals(string(R.string.passNoEquals), toast());
        // None of these attempts leaves an account signed in.
        assertNull(auth().getCurrentUser());
    }

    @Test
    public void logInOpensTheAgendaAndRemembersTheSession() {
        String uid = barber();
        auth().signOut();
        LoginBarberoActivity login = logIn(LoginBarberoActivity.class, "luis@example.com", "Secreto.1", true);
        opened(login, AgendaBarberoActivity.class);
        assertEquals(string(R.string.initLogin), toast());
        // A change to the barber's node after log-in must not make the log-in screen open anything
        // more.
        db().child("Barbero").child(uid).child("nombre").setValue("juan");
        idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        // From the launcher again, the remembered session skips the form: the log-in screen opens
        // the agenda and finishes itself.
        LoginBarberoActivity again = choose(launcher(), R.id.btnBarbero, LoginBarberoActivity.class);
        AgendaBarberoActivity agenda = follow(again, AgendaBarberoActivity.class);
        assertTrue(again.isFinishing());
        agenda.onOptionsItemSelected(new RoboMenuItem(R.id.iCierreSesion));
        // After logging out, the log-in screen stays open and starts nothing, so remember me was
        // cleared.
        LoginBarberoActivity form = choose(opened(agenda, SelectActivity.class), R.id.btnBarbero, LoginBarberoActivity.class);
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());
        // The show-password toggle swaps the field's transformation method for one that shows the
        // text.
        click(again, R.id.mostrarPass);
        assertTrue(((EditText) again.findViewById(R.id.etPass)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
    }

    @Test
    public void logInErrors() {
        assertEquals(string(R.string.requerido), error(logIn(LoginBarberoActivity.class, "", "Secreto.1", false), R.id.etCorreo));
        assertEquals(string(R.string.requerido), error(logIn(LoginBarberoActivity.class, "luis@example.com", "", false), R.id.etPass));
        // Five characters are turned down on the field itself before any sign-in.
        assertEquals(string(R.string.passRequisitos), error(logIn(LoginBarberoActivity.class, "luis@example.com", "abc12", false), R.id.etPass));
        barber();
        logIn(LoginBarberoActivity.class, "luis@example.com", "Secreto.2", false);
        // A wrong password gives a toast that begins with the error text, whatever follows it.
        assertTrue(toast().startsWith(string(R.string.error)));
        account("sin@example.com", "Secreto.1", false);
        logIn(LoginBarberoActivity.class, "sin@example.com", "Secreto.1", false);
        assertEquals(string(R.string.error) + string(R.string.emailNoVerify), toast());
        // A verified account with no Barbero node is told userLose and stays on the log-in screen.
        account("ana@example.com", "Secreto.1", true);
        LoginBarberoActivity login = logIn(LoginBarberoActivity.class, "ana@example.com", "Secreto.1", false);
        assertEquals(string(R.string.userLose), toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void agendaListsTheBookingsAndOffersItsMenu() {
        barber();
        AgendaBarberoActivity agenda = start(AgendaBarberoActivity.class);
        // The row must read exactly as Citas.toString for the same booking; Citas takes the name
        // first and the phone after the time.
        assertEquals(new Citas("ana", "8", "0", "2027", "10", "30", "612345678", "c1").toString(),
                ((TextView) agendaRow(agenda).findViewById(R.id.tvCitasVIEW)).getText().toString());
        click(agenda, R.id.btnAddCitaManual);
        opened(agenda, AddCitaManualActivity.class);
        agenda.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        opened(agenda, SettingsActivity.class);
        agenda.onOptionsItemSelected(new RoboMenuItem(R.id.iCierreSesion));
        opened(agenda, SelectActivity.class);
        assertNull(auth().getCurrentUser());
    }

    @Test
    public void editingABookingRewritesBothCopies() {
        String uid = barber();
        AgendaBarberoActivity agenda = start(AgendaBarberoActivity.class);
        // The row's edit button hands the booking to the edit screen, which shows its date with a
        // trailing dot.
        agendaRow(agenda).findViewById(R.id.btnEditB).performClick();
        EditarCitaBarberoActivity editar = follow(agenda, EditarCitaBarberoActivity.class);
        assertEquals("8/0/2027.", text(editar, R.id.etFechaBarber));
        Calendar day = BookingTest.weekdayOfNextJanuary();
        click(editar, R.id.etFechaBarber);
        pickDate(day);
        click(editar, R.id.etHoraBarber);
        pickTime(17, 0);
        // Eight digits are refused with tlfnIncorrecto, and the stored booking keeps its old date
        // and time.
        type(editar, R.id.etNumTelBarber, "61234567");
        click(editar, R.id.btnGuardarNuevaCitaBarber);
        assertEquals(string(R.string.tlfnIncorrecto), toast());
        assertEquals("8/0/2027 10:30", BookingTest.cita("Usuario/c1/Cita"));
        type(editar, R.id.etNumTelBarber, "698765432");
        click(editar, R.id.btnGuardarNuevaCitaBarber);
        opened(editar, AgendaBarberoActivity.class);
        // Minutes are not padded, so 17:00 is expected as "17:0"; the name survives while the
        // phone is replaced.
        String expected = BookingTest.date(day) + " 17:0";
        assertEquals(expected, BookingTest.cita("Usuario/c1/Cita"));
        assertEquals(expected, BookingTest.cita("Barbero/" + uid + "/Citas/c1"));
        assertEquals("698765432", stored("Barbero/" + uid + "/Citas/c1/tlfn"));
        assertEquals("ana", stored("Barbero/" + uid + "/Citas/c1/nombre"));
    }

    @Test
    public void cancellingABookingAfterYesRemovesBothCopies() {
        String uid = barber();
        AgendaBarberoActivity agenda = start(AgendaBarberoActivity.class);
        agendaRow(agenda).findViewById(R.id.btnDeleteB).performClick();
        idle();
        // Answering no to the confirmation must leave the client's copy in place.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(stored("Usuario/c1/Cita"));
        agendaRow(agenda).findViewById(R.id.btnDeleteB).performClick();
        idle();
        assertEquals(string(R.string.cancelCita), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(stored("Usuario/c1/Cita"));
        assertNull(stored("Barbero/" + uid + "/Citas/c1"));
        assertEquals(string(R.string.cancelCitaSi), toast());
        // With the only booking gone the list is empty, and a further dialog with alertDialog2 is
        // shown.
        assertEquals(0, ((RecyclerView) agenda.findViewById(R.id.rvLISTACITAS)).getAdapter().getItemCount());
        assertEquals(string(R.string.alertDialog2), dialogMessage());
    }

    @Test
    public void addingABookingByHand() {
        String uid = barber();
        AddCitaManualActivity manual = start(AddCitaManualActivity.class);
        click(manual, R.id.btnAdd);
        // Sending the empty form marks all three client fields as required.
        for (int id : new int[] {R.id.etNombreCliente, R.id.etApellidoCliente, R.id.etNumTelCliente}) {
            assertEquals(string(R.string.requerido), error(manual, id));
        }
        type(manual, R.id.etNombreCliente, "Eva");
        type(manual, R.id.etApellidoCliente, "Gil");
        // A letter in the phone gives the numeric error rather than a length one.
        type(manual, R.id.etNumTelCliente, "69876543a");
        click(manual, R.id.btnAdd);
        assertEquals(string(R.string.numeric), error(manual, R.id.etNumTelCliente));
        type(manual, R.id.etNumTelCliente, "698765432");
        Calendar day = BookingTest.weekdayOfNextJanuary();
        click(manual, R.id.etFechaCliente);
        pickDate(day);
        click(manual, R.id.etHoraCliente);
        pickTime(12, 0);
        click(manual, R.id.btnAdd);
        opened(manual, AgendaBarberoActivity.class);
        // A later change to the barber's node must not make the finished add screen open anything
        // more.
        db().child("Barbero").child(uid).child("nombre").setValue("juan");
        idle();
        assertNull(shadowOf(manual).getNextStartedActivity());
        AgendaBarberoActivity agenda = start(AgendaBarberoActivity.class);
        // The agenda now holds c1 and the new booking; their order is not fixed, so both rows are
        // joined and searched.
        String shown = ((TextView) row(agenda, R.id.rvLISTACITAS, 0).findViewById(R.id.tvCitasVIEW)).getText().toString()
                + ((TextView) row(agenda, R.id.rvLISTACITAS, 1).findViewById(R.id.tvCitasVIEW)).getText().toString();
        assertTrue(shown, shown.contains("Tienes una nueva cita de: Eva Gil.\nFecha: " + BookingTest.date(day) + ".\nHora: 12:0.\nNumero de telefono: 698765432"));

        manual = start(AddCitaManualActivity.class);
        // Cancel goes back to the agenda and closes the add screen.
        click(manual, R.id.btnCancel);
        opened(manual, AgendaBarberoActivity.class);
        assertTrue(manual.isFinishing());
    }
}

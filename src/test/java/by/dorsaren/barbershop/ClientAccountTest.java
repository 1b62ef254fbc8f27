/*
 * Robolectric tests of the client side of accounts: sign-up through registroActivity, e-mail and
 * password log-in on LoginActivity with its remembered session, the Google and Facebook sign-in
 * round trip, and password reset on both log-in screens. Each test drives activities through
 * helpers inherited from AppTest. It then checks field errors, the last toast, the next started
 * activity and the values written under Usuario/<uid>. client() prepares the account that the
 * log-in tests sign in with, so it must run before those log-ins.
 */
package by.dorsaren.barbershop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.EditText;

import by.dorsaren.barbershop.model.Usuario;

import com.firebase.ui.auth.SignInStandInActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

public class ClientAccountTest extends AppTest {

    /**
     * Reaches the form the way a person would, from a fresh LoginActivity through btnRegistro, and
     * returns it so callers can read field errors after the submit.
     */
    private static registroActivity signUpForm(String nombre, String apellido, String tlfn, String correo, String pass, String confir) {
        registroActivity form = follow(clickedLogIn(R.id.btnRegistro), registroActivity.class);
        type(form, R.id.etNombre, nombre);
        type(form, R.id.etApellido, apellido);
        type(form, R.id.etTlfn, tlfn);
        // The address is fixed because no rule tested here depends on it; the happy-path test
        // still checks that it is stored lowercased.
        type(form, R.id.etAddress, "Calle Mayor 1");
        type(form, R.id.etCorreo, correo);
        type(form, R.id.etPassR, pass);
        type(form, R.id.etPassRConfir, confir);
        click(form, R.id.btnLoginR);
        return form;
    }

    /**
     * Returns the log-in screen rather than what it opened, so callers inspect its next started
     * activity or activity-for-result.
     */
    private static LoginActivity clickedLogIn(int button) {
        LoginActivity login = start(LoginActivity.class);
        click(login, button);
        return login;
    }

    /** A verified client with a Usuario node, signed out. */
    static String client(String correo) {
        // The password is always Secreto.1, so tests that log in as this client must pass that
        // exact value.
        String uid = account(correo, "Secreto.1", true);
        Usuario usuario = new Usuario();
        usuario.setNombre("ana");
        usuario.setTlfn("612345678");
        usuario.setUid(uid);
        db().child("Usuario").child(uid).setValue(usuario);
        // Signing out and idling leaves no current user, so each test starts from the log-in form
        // rather than a restored session.
        auth().signOut();
        idle();
        return uid;
    }

    @Test
    public void signUpCreatesTheVerifiedAccountAndItsUsuarioNode() {
        registroActivity form = signUpForm("Ana", "Ruiz", "612345678", "ana@example.com", "Secreto.1", "Secreto.1");
        opened(form, LoginActivity.class);
        String uid = auth().getUid();
        // Sign-up is expected to end with a verified e-mail, which the log-in checks in
        // logInErrors require.
        assertTrue(auth().getCurrentUser().isEmailVerified());
        // Text fields are stored lowercased, for example Ana becomes ana and Calle Mayor 1 becomes
        // calle mayor 1.
        assertEquals("ana", stored("Usuario/" + uid + "/nombre"));
        assertEquals("ruiz", stored("Usuario/" + uid + "/apellido"));
        assertEquals("612345678", stored("Usuario/" + uid + "/tlfn"));
        assertEquals("calle mayor 1", stored("Usuario/" + uid + "/address"));
        assertEquals("ana@examplecom", stored("Usuario/" + uid + "/correo"));
        assertEquals(uid, stored("Usuario/" + uid + "/uid"));
    }

    @Test
    public void signUpRulesMarkTheFirstFailingField() {
        registroActivity form = signUpForm("", "", "", "", "", "");
        // An all-empty submit marks every required field at once, not only the first.
        for (int id : new int[] {R.id.etNombre, R.id.etApellido, R.id.etTlfn, R.id.etCorreo, R.id.etPassR, R.id.etPassRConfir}) {
            assertEquals(string(R.string.requerido), error(form, id));
        }
        // A # in the name or an & in the surname gives this literal error text rather than a
        // string resource.
        assertEquals("|@#$%€&", error(signUpForm("An#a", "Ruiz", "612345678", "a@example.com", "Secreto.1", "Secreto.1"), R.id.etNombre));
        assertEquals("|@#$%€&", error(signUpForm("Ana", "Ru&iz", "612345678", "a@example.com", "Secreto.1", "Secreto.1"), R.id.etApellido));
        // Phones must be nine digits: eight digits, or nine characters with a letter, are both
        // rejected.
        assertEquals(string(R.string.noValid), error(signUpForm("Ana", "Ruiz", "61234567", "a@example.com", "Secreto.1", "Secreto.1"), R.id.etTlfn));
        assertEquals(string(R.string.noValid), error(signUpForm("Ana", "Ruiz", "61234567a", "a@example.com", "Secreto.1", "Secreto.1"), R.id.etTlfn));
        assertEquals(string(R.string.noValid), error(signUpForm("Ana", "Ruiz", "612345678", "a@example", "Secreto.1", "Secreto.1"), R.id.etCorreo));
        // Each weak password breaks one rule: no uppercase, no lowercase, no symbol, no digit, or
        // too short at five characters.
        for (String weak : new String[] {"secreto.1", "SECRETO.1", "Secreto11", "Secreto.", "Sec.1"}) {
            assertEquals(weak, string(R.string.noValid), error(signUpForm("Ana", "Ruiz", "612345678", "a@example.com", weak, weak), R.id.etPassR));
            assertEquals(string(R.string.passRequisitos), toast());
        }
        // Matching passwords are checked after strength, so a strong but different confirmation is
        // marked on the confirmation field.
        form = signUpForm("Ana", "Ruiz", "612345678", "a@example.com", "Secreto.1", "Secreto.2");
        assertEquals(string(R.string.noValid), error(form, R.id.etPassRConfir));
        assertEquals(string(R.string.passNoEquals), toast());
        // None of the rejected forms left a signed-in user.
        assertNull(auth().getCurrentUser());
    }

    @Test
    public void logInOpensSelectBarberAndRemembersTheSession() {
        String uid = client("ana@example.com");
        // The last argument true asks the screen to remember the session; logInErrors passes false
        // and then sees the form again.
        LoginActivity login = logIn(LoginActivity.class, "ana@example.com", "Secreto.1", true);
        opened(login, SelectBarberActivity.class);
        assertEquals(string(R.string.initLogin), toast());
        // A later change to the client's node must not trigger a second navigation away from the
        // finished log-in.
        db().child("Usuario").child(uid).child("nombre").setValue("eva");
        idle();
        assertNull(shadowOf(login).getNextStartedActivity());

        // With a remembered session, choosing the client button skips the form and the log-in
        // screen finishes itself.
        LoginActivity again = choose(launcher(), R.id.btnUsuario, LoginActivity.class);
        opened(again, SelectBarberActivity.class);
        assertTrue(again.isFinishing());
        ResumenCitasActivity resumen = start(ResumenCitasActivity.class, new Intent(again, ResumenCitasActivity.class).putExtra("CitaExistente", ""));
        // Signing out from the appointment summary menu returns to SelectActivity and forgets the
        // session, so the next log-in screen stays open on its form.
        resumen.onOptionsItemSelected(new RoboMenuItem(R.id.iCierreSesion));
        LoginActivity form = choose(opened(resumen, SelectActivity.class), R.id.btnUsuario, LoginActivity.class);
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());

        EditText pass = again.findViewById(R.id.etPass);
        // The show-password button toggles between visible text and masked text on each click.
        click(again, R.id.mostrarPass);
        assertTrue(pass.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(again, R.id.mostrarPass);
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void logInErrors() {
        LoginActivity login = logIn(LoginActivity.class, "", "Secreto.1", false);
        assertEquals(string(R.string.requerido), error(login, R.id.etCorreo));
        // A password of a single space counts as empty, so it gets requerido rather than the
        // length rule.
        assertEquals(string(R.string.requerido), error(logIn(LoginActivity.class, "ana@example.com", " ", false), R.id.etPass));
        // A non-empty password that fails the format rule gets requisitoPass on the password
        // field.
        assertEquals(string(R.string.requisitoPass), error(logIn(LoginActivity.class, "ana@example.com", "abc12", false), R.id.etPass));

        client("ana@example.com");
        // A wrong password opens nothing; the toast begins with the error prefix followed by
        // further text.
        assertNull(shadowOf(logIn(LoginActivity.class, "ana@example.com", "Secreto.2", false)).getNextStartedActivity());
        assertTrue(toast().startsWith(string(R.string.error)));
        // An unverified account is refused with its own message, even with the right password.
        account("sin@example.com", "Secreto.1", false);
        logIn(LoginActivity.class, "sin@example.com", "Secreto.1", false);
        assertEquals(string(R.string.error) + string(R.string.emailNoVerify), toast());
        // A verified account without a Usuario node signs in but reports userLose and stays on the
        // form.
        account("nodo@example.com", "Secreto.1", true);
        login = logIn(LoginActivity.class, "nodo@example.com", "Secreto.1", false);
        assertEquals(string(R.string.userLose), toast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Without remember me, the next start shows the form.
        opened(logIn(LoginActivity.class, "ana@example.com", "Secreto.1", false), SelectBarberActivity.class);
        // Without remember set, a fresh log-in screen starts nothing and shows the form.
        assertNull(shadowOf(start(LoginActivity.class)).getNextStartedActivity());
    }

    @Test
    public void googleAndFacebookSignInOpenSelectBarber() {
        for (int button : new int[] {R.id.btnGoogle, R.id.btnFace}) {
            LoginActivity login = clickedLogIn(button);
            // The provider screen is opened for a result; the test replays that request in the
            // provider activity and hands the outcome back to the log-in screen.
            ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
            SignInStandInActivity provider = start(SignInStandInActivity.class, new Intent(request.intent));
            // The provider screen's first child holds an e-mail field and a confirm button, used
            // here by position.
            ViewGroup form = (ViewGroup) ((ViewGroup) provider.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) form.getChildAt(0)).setText("ana@gmail.com");
            form.getChildAt(1).performClick();
            // Delivering the provider's result code and intent to the log-in screen is what
            // completes the sign-in.
            shadowOf(login).receiveResult(request.intent, shadowOf(provider).getResultCode(), shadowOf(provider).getResultIntent());
            idle();
            opened(login, SelectBarberActivity.class);
            assertEquals(string(R.string.initLogin) + "ana", toast());
        }
        // Backing out of the provider's screen changes nothing.
        LoginActivity login = clickedLogIn(R.id.btnGoogle);
        // A cancelled result with no data leaves the log-in screen open and starts nothing.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
    }

    @Test
    public void passwordResetOnBothLogInScreens() {
        client("ana@example.com");
        for (Class<? extends Activity> screen : java.util.Arrays.asList(LoginActivity.class, LoginBarberoActivity.class)) {
            for (String[] mail : new String[][] {
                    {"ana@example.com", string(R.string.emailForRecoveryPass)},
                    {"", string(R.string.emailNull)},
                    {"nadie@example.com", string(R.string.error) + string(R.string.emailFailed)}}) {
                Activity login = start(screen);
                click(login, R.id.btnPassForgot);
                // The reset dialog holds a single EditText; an empty address and an unknown one
                // each have their own message.
                find(dialog().getWindow().getDecorView(), EditText.class).setText(mail[0]);
                press(DialogInterface.BUTTON_POSITIVE);
                // startsWith allows the failure toast to carry extra text after the resource; the
                // screen and address name the failing case.
                assertTrue(screen + mail[0], toast().startsWith(mail[1]));
            }
        }
    }
}

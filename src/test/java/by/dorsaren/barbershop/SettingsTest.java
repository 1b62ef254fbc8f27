/*
 * Robolectric tests of the settings screen and of MainActivity's early log-in form. The settings
 * test clicks each preference in order and checks the toasts, the feedback e-mail and the title
 * language. The language check re-reads the activity after each change. The log-in test walks one
 * screen through empty, wrong-password and unknown-address attempts, then signs in on a new one.
 */
package by.dorsaren.barbershop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTest {

    @Test
    public void settingsScreen() {
        SettingsActivity settings = start(SettingsActivity.class);
        // The preferences live in a fragment inside the settings container, so the screen is
        // reached through the fragment manager.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);

        fragment.findPreference(string(R.string.key_send_feedback)).performClick();
        // Feedback opens a chooser wrapping an e-mail intent, and its body carries the app
        // version.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("1.0.0.7-F"));

        assertEquals(6, fragment.getPreferenceScreen().getPreferenceCount());
        EditTextPreference name = fragment.findPreference("keyName");
        // Calling the change listener before setText mirrors how an edited value is applied, so
        // the summary shows the new name.
        if (name.callChangeListener("Ana")) {
            name.setText("Ana");
        }
        assertEquals("Ana", name.getSummary());

        Preference version = fragment.findPreference("keyVersion");
        // Only the third click on the version shows a toast; the first two show none.
        version.performClick();
        version.performClick();
        assertEquals(null, toast());
        version.performClick();
        assertEquals(string(R.string.infoVersion) + "1.0.0.7-F", toast());

        fragment.findPreference("notifications_new_message").performClick();
        assertEquals("Has deshabilitado las notificaciones de esta app", toast());
        fragment.findPreference("key_vibrate").performClick();
        assertEquals("Has deshabilitado la vibracion de esta app", toast());
        // Each click flips vibration, so a second click reports it enabled again.
        fragment.findPreference("key_vibrate").performClick();
        assertEquals("Has habilitado la vibracion de esta app", toast());

        for (String[] idioma : new String[][] {{"1", "Language"}, {"0", "Idioma"}}) {
            fragment.findPreference(string(R.string.key_idioma)).performClick();
            // Picking a language recreates the activity, so the resumed SettingsActivity and its
            // fragment are fetched again before checking the title.
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, Integer.parseInt(idioma[0]), 0);
            idle();
            settings = (SettingsActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
            fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
            assertEquals(idioma[1], fragment.findPreference(string(R.string.key_idioma)).getTitle());
        }
        // With English device qualifiers the resources give OK; starting the splash screen
        // switches back to the Spanish text, matching the last language chosen above.
        RuntimeEnvironment.setQualifiers("en-rUS");
        assertEquals("OK", string(R.string.aceptar));
        start(splash_activity.class);
        assertEquals("Aceptar", string(R.string.aceptar));
    }

    @Test
    public void earlyLogInScreenSignsInWithTheAccount() {
        // The account is left unverified, yet the successful log-in below still opens
        // ActivityInfoPeluquero.
        account("ana@example.com", "Secreto.1", false);
        MainActivity main = start(MainActivity.class);
        assertEquals("V 1.0.0.7-F pre-lanzamiento", text(main, R.id.tvVersion));
        click(main, R.id.btnLogin);
        // An empty form gives a toast, not field errors.
        assertEquals("Correo o contraseña no valida", toast());
        type(main, R.id.etCorreo, "ana@example.com");
        type(main, R.id.etPass, "otra");
        click(main, R.id.btnLogin);
        assertEquals("Contraseña incorrecta", error(main, R.id.etPass));
        // The unknown address is reported on the e-mail field while the wrong password is still
        // typed.
        type(main, R.id.etCorreo, "eva@example.com");
        click(main, R.id.btnLogin);
        assertEquals("Correo incorrecto", error(main, R.id.etCorreo));

        // A fresh screen is used so the earlier field errors and typed values do not carry over.
        main = start(MainActivity.class);
        type(main, R.id.etCorreo, "ana@example.com");
        type(main, R.id.etPass, "Secreto.1");
        click(main, R.id.btnLogin);
        opened(main, ActivityInfoPeluquero.class);
        assertEquals("Has iniciado sesion", toast());
    }
}

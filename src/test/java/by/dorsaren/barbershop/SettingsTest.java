package by.dorsaren.barbershop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import by.dorsaren.barbershop.model.Usuario;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTest {

    @Test
    public void settingsScreen() {
        SettingsActivity settings = start(SettingsActivity.class);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);

        fragment.findPreference(string(R.string.key_send_feedback)).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("1.0.0.7-F"));

        fragment.findPreference(string(R.string.key_idioma)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals("OK", settings.getString(R.string.aceptar));
        fragment.findPreference(string(R.string.key_idioma)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertEquals("Aceptar", settings.getString(R.string.aceptar));

        EditTextPreference name = fragment.findPreference("keyName");
        if (name.callChangeListener("Ana")) {
            name.setText("Ana");
        }
        assertEquals("Ana", name.getSummary());

        Preference version = fragment.findPreference("keyVersion");
        version.performClick();
        version.performClick();
        assertEquals(null, toast());
        version.performClick();
        assertEquals(string(R.string.infoVersion) + "1.0.0.7-F", toast());

        fragment.findPreference("notifications_new_message").performClick();
        assertEquals("Has deshabilitado las notificaciones de esta app", toast());
        fragment.findPreference("key_vibrate").performClick();
        assertEquals("Has deshabilitado la vibracion de esta app", toast());
        fragment.findPreference("key_vibrate").performClick();
        assertEquals("Has habilitado la vibracion de esta app", toast());
    }

    @Test
    public void earlyLogInScreenChecksTheUsuarioNodeOfTheAddress() {
        Usuario usuario = new Usuario("ana@examplecom", "clave");
        db().child("Usuario").child("ana@examplecom").setValue(usuario);
        MainActivity main = start(MainActivity.class);
        assertEquals("V 1.0.0.7-F pre-lanzamiento", text(main, R.id.tvVersion));
        click(main, R.id.btnLogin);
        assertEquals("Correo o contraseña no valida", toast());
        type(main, R.id.etCorreo, "ana@example.com");
        type(main, R.id.etPass, "otra");
        click(main, R.id.btnLogin);
        assertEquals("Contraseña incorrecta", error(main, R.id.etPass));
        type(main, R.id.etCorreo, "eva@example.com");
        click(main, R.id.btnLogin);
        assertEquals("Correo incorrecto", error(main, R.id.etCorreo));

        main = start(MainActivity.class);
        type(main, R.id.etCorreo, "ana@example.com");
        type(main, R.id.etPass, "clave");
        click(main, R.id.btnLogin);
        opened(main, ActivityInfoPeluquero.class);
        assertEquals("Has iniciado sesion", toast());
    }
}

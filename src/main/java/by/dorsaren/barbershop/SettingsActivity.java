/*
 * Runs the settings screen: the activity places SettingsFragment in R.id.settings, and the
 * fragment builds its preferences from pref_main and then wires listeners to them by key. Each
 * listener opens something (the feedback mail chooser or the language dialog), updates a summary,
 * counts taps or shows a toast. Every change listener returns true, so the framework stores the
 * new value in the default SharedPreferences. The language dialog saves its choice under
 * key_idioma in those same preferences and recreates the activity, so the Context it is given must
 * be an Activity.
 */
package by.dorsaren.barbershop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.Locale;

/**
 * Hosts the settings screen and the static helpers its preferences call: feedback mail, language
 * choice (also applied at start by splash_activity) and name summary.
 */
public class SettingsActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar, hence the check.
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat{
        @Override
        public void onCreate(Bundle savedInstanceState){
            // super.onCreate inflates pref_main through onCreatePreferences
            super.onCreate(savedInstanceState);
            // Keys must match those in pref_main; findPreference returns null for an unknown key,
            // and the listener calls below do not check for it.
            Preference feedbackPref = findPreference(getString(R.string.key_send_feedback));
            feedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    sendFeedback(getActivity());
                    return true;
                }
            });
            Preference idiomaPref = findPreference(getString(R.string.key_idioma));
            idiomaPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // getActivity() passes the host SettingsActivity, which cambiarIdioma later
                    // casts to Activity.
                    cambiarIdioma(getActivity());
                    return true;
                }
            });

            //permite hacer cambios con el nombre del usuario
            Preference cambioNombre = findPreference("keyName");
            // The literal "keyName" must match the key that cambiarNombre reads.
            cambioNombre.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is stored only after this returns, so it is stored first for the
                    // summary to show it.
                    ((EditTextPreference) preference).setText((String) newValue);
                    // The summary is set only from this listener, so it shows the name only after
                    // the first change.
                    cambiarNombre(getActivity(), cambioNombre);
                    return true;
                }
            });

            //Version de la App
            Preference appVersion = findPreference("keyVersion");
            // A one-element array because the anonymous listener may capture only effectively
            // final locals, yet it must change the count.
            int cont[] = {0};
            appVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    cont[0]++;
                    // Only the third tap shows the toast; taps 4, 5 and on keep counting and show
                    // nothing, and the count restarts at 0 only when the fragment is created
                    // again.
                    if (cont[0] == 3){
                        Toast.makeText(getContext(), getString(R.string.infoVersion) + getString(R.string.app_version), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });
            //Activar y desactivar notificaciones
            Preference noti = findPreference("notifications_new_message");
            noti.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The cast holds because a switch or check-box preference reports Boolean
                    // values.
                    boolean activado = (Boolean) newValue;
                    if (!activado){
                        Toast.makeText(getContext(), "Has deshabilitado las notificaciones de esta app", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getContext(), "Has habilitado las notificaciones de esta app", Toast.LENGTH_SHORT).show();
                    }
                    // Returning true lets the framework store the new state; the toasts change
                    // nothing else.
                    return true;
                }
            });
            Preference vibrar = findPreference("key_vibrate");
            vibrar.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean activado = (Boolean) newValue;
                    if (!activado){
                        Toast.makeText(getContext(), "Has deshabilitado la vibracion de esta app", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getContext(), "Has habilitado la vibracion de esta app", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });


        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_main,rootKey);
        }
    }

    /**
     * Sets preference's summary to the name saved under "keyName", or to an empty string when none
     * is saved.
     */
    public static void cambiarNombre(Context context, Preference preference){
        String key = "keyName";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String name = prefs.getString(key, "");
        preference.setSummary(name);
    }

    public static void sendFeedback(Context context){
        // Stays null if the app's own package info cannot be found, and the mail then opens with
        // no body text.
        String email =  null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The body is a blank line, a dashed separator, then labelled lines for the Android
            // release, the app versionName, brand, model and manufacturer, with labels from
            // bodyMensaje1 to bodyMensaje7.
            email = "\n\n-----------------------------\n" +
                    context.getString(R.string.bodyMensaje1) + "\n" +
                    context.getString(R.string.bodyMensaje2) + "\n" +
                    context.getString(R.string.bodyMensaje3) + Build.VERSION.RELEASE + "\n" +
                    context.getString(R.string.bodyMensaje4) + info.versionName + "\n " +
                    context.getString(R.string.bodyMensaje5) + Build.BRAND + "\n " +
                    context.getString(R.string.bodyMensaje6) + Build.MODEL + "\n " +
                    context.getString(R.string.bodyMensaje7) + Build.MANUFACTURER;
        } catch (PackageManager.NameNotFoundException ignored){
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle mail.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.intentMensaje)});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.intentMensaje2));
        intent.putExtra(Intent.EXTRA_TEXT, email);
        // The chooser is shown every time, even if a default mail app is set.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.choose_email_client)));
    }

    /**
     * Makes locale the default and the language of context's resources. Locale.setDefault is
     * process-wide. updateConfiguration changes only this context's resources, so text that is
     * already on screen keeps its old language until its screen is built again.
     */
    public static void aplicarIdioma(Context context, Locale locale){
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static void cambiarIdioma(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.selectIdioma))
                .setItems(R.array.optionsIdioma, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Index 0 maps to Spanish (Spain) and 1 to English (US), so the order of
                        // optionsIdioma must match; any other index leaves the locale as it is,
                        // yet it is still saved and the screen recreated.
                        if (i == 0){
                            aplicarIdioma(context, new Locale("es", "ES"));
                        } else if (i == 1){
                            aplicarIdioma(context, new Locale("en", "US"));
                        }
                        // The choice is kept for the next start, where splash_activity applies it,
                        // and the screen is built again to show it.
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putString(context.getString(R.string.key_idioma), Locale.getDefault().toLanguageTag()).apply();
                        ((Activity) context).recreate();


                    }
                });
        builder.create();
        builder.show();
    }



}

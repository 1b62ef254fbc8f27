/*
 * Opens the app as a splash screen: it applies the language saved by the settings screen before
 * inflating its layout, plays a GIF from the assets and, after DURACION_SPLASH milliseconds,
 * starts SelectActivity and closes itself. The delayed start is queued on handler, which onDestroy
 * clears.
 */
package by.dorsaren.barbershop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.felipecsl.gifimageview.library.GifImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class splash_activity extends AppCompatActivity {

    private GifImageView gifImageView;
    private final Handler handler = new Handler();
    private final static long DURACION_SPLASH = 3000; // 3 segundos

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language chosen in the settings holds across starts
        String idioma = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_idioma), null);
        if (idioma != null) {
            // Done before setContentView so the layout's strings are looked up in the saved
            // language; with nothing saved, the device language stays.
            SettingsActivity.aplicarIdioma(this, Locale.forLanguageTag(idioma));
        }
        setContentView(R.layout.activity_splash_activity);

        gifImageView = findViewById(R.id.gifImageView);
        TextView textFrom = findViewById(R.id.tvFROM);
        textFrom.setText("from \n THE BARBER PROJECT");
        // If the asset cannot be read the GIF does not play, but the delayed start below still
        // runs; try-with-resources closes the stream either way.
        try (InputStream inputStream = getAssets().open("carga2.gif")) {
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){

        }


        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                Intent intent = new Intent(splash_activity.this, SelectActivity.class);
                startActivity(intent);
                // Finishing takes the splash off the back stack, so pressing back in
                // SelectActivity does not return here.
                finish();
            }
        }, DURACION_SPLASH);


    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the delay ends drops the pending start of SelectActivity
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

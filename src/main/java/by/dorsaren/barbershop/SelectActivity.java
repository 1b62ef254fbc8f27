/*
 * Start screen where the user picks the barber or the client path. On each creation it empties the
 * app's cache directory, shows two chained notice dialogs and reads an optional estado flag. Both
 * buttons open their own login screen, pass estado along only when the incoming intent had extras,
 * and finish this screen. deleteCache and deleteDir are static helpers that carry out the
 * recursive removal.
 */
package by.dorsaren.barbershop;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class SelectActivity extends AppCompatActivity {

    private TextView tvVersion;
    private Button barbero, usuario;
    /**
     * Defaults to false and is overwritten from the "estado" extra when extras exist. getBoolean
     * also yields false if that key is absent.
     */
    private boolean estado = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select);

        barbero = findViewById(R.id.btnBarbero);
        usuario = findViewById(R.id.btnUsuario);
        tvVersion = findViewById(R.id.tvVersion);

        // Runs on every onCreate, including recreation after a configuration change such as
        // rotation.
        deleteCache(this);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setIcon(R.drawable.aviso);
        alert.setTitle(getString(R.string.alertDialogAtencion));
        alert.setMessage(getString(R.string.selectAlertDialog2));
        // Accepting the first notice opens the second, and dismissing either shows nothing more.
        alert.setPositiveButton(getString(R.string.alertDialogAceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                AlertDialog.Builder alert1 = new AlertDialog.Builder(SelectActivity.this);
                alert1.setIcon(R.drawable.aviso);
                alert1.setTitle(getString(R.string.selectAlertDialog3));
                alert1.setMessage(getString(R.string.selectAlertDialog4));
                alert1.setPositiveButton(getString(R.string.alertDialogAceptar), null);
                alert1.show();
            }
        });
        alert.show();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            estado = extras.getBoolean("estado");
        }

        tvVersion.setText("V " + getVersionName() + " ALFA");

        barbero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent siguienteVentana = new Intent(view.getContext(), LoginBarberoActivity.class);
                // Extras that are present but lack "estado" still forward false.
                if (extras != null) {
                    siguienteVentana.putExtra("estado",estado);
                }
                SelectActivity.this.startActivity(siguienteVentana);
                finish();
            }
        });

        usuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent siguienteVentana = new Intent(view.getContext(), LoginActivity.class);
                if (extras != null) {
                    siguienteVentana.putExtra("estado",estado);
                }
                SelectActivity.this.startActivity(siguienteVentana);
                finish();
            }
        });
    }

    /**
     * Devuelve la version de la apk
     */
    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Elimina la cache
     * @param context
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Elimina el directorio
     * @param dir
     * @return boolean
     */
    public static boolean deleteDir(File dir) {
        // Depth-first: children are removed before their parent, and the first child that fails
        // stops the walk with false, leaving the rest in place. The directory passed in is itself
        // deleted at the end, so the whole cache folder goes, not only its contents.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            // Null, or a path that does not exist, returns false.
            return false;
        }
    }
}

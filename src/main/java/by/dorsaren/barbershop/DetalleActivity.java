package by.dorsaren.barbershop;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class DetalleActivity extends AppCompatActivity {

    private TextView verDetalle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle);

        verDetalle = findViewById(R.id.tvVerDetalle);
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            String todo = extras.getString("todo");
            verDetalle.setText(todo);
        }
    }
}

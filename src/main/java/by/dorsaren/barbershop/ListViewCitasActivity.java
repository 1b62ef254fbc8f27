package by.dorsaren.barbershop;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import by.dorsaren.barbershop.model.Cita;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Calendar;

/**
 * Shows the user's current appointment with a barber and lets them change its date or time, save
 * it, or cancel it. Each change is written both under the user and under the barber.
 */
public class ListViewCitasActivity extends AppCompatActivity {
    private TextView nombreBarberia;
    private EditText fecha;
    private EditText etHora;
    private Button btnCancelar;
    private Button btnGuardar;

    private DatabaseReference databaseReference;
    private FirebaseAuth fAuth; //Autenticacion de la base de datos

    /**
     * These flags and the fields below build up across addCita calls and are never reset while the
     * activity lives.
     */
    private boolean hasDia=false, hasMes=false, hasAno=false, hasHora=false, hasMinuto=false, hasName = false, hasPhone = false;
    private String dia="", mes="", ano="", hora="", minuto="", uidbar="",uidBarFinal="", name="", phone = "", namebarber="";

    //OBJETOS CITA -> para trabajar con las variables
    Cita cita=new Cita();
    Cita nuevaC=new Cita();
    Cita nuevaCBarbero = new Cita();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view_citas);

        nombreBarberia=findViewById(R.id.tvBarberia);
        fecha=findViewById(R.id.etFechaList);
        etHora=findViewById(R.id.etHoraList);
        btnCancelar=findViewById(R.id.btnCancelarCita);
        btnGuardar=findViewById(R.id.btnGuardarNuevaCita);

        fAuth = FirebaseAuth.getInstance();

        Bundle bundle = this.getIntent().getExtras();
        // Requires extras with "uidB"; this is the barber key used for every write and delete
        // below.
        uidbar = bundle.getString("uidB");
        // The barber name is optional; without it the title keeps its layout text.
        if(bundle.getString("nbarberia")!=null)
        {
            namebarber=bundle.getString("nbarberia");
            nombreBarberia.setText("¡" + namebarber.toUpperCase() + "!");
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.horarioTitle));
        builder.setMessage(getString(R.string.horarioMensaje));
        builder.setPositiveButton(getString(R.string.aceptar), null);
        builder.show();



        //--------------Metodo -> obtener datos cita desde la base de datos -------//
        obtenerDatosCita();

        fecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Establecemos el calendario con los datos actuales del sistema Android
                final Calendar calendar = Calendar.getInstance();

                // Fecha de la cita actual
                int ano = numero(cita.getAno(), calendar.get(Calendar.YEAR));
                // The stored month goes straight back into the picker, which reads it as 0-based,
                // matching how it was saved.
                int mes = numero(cita.getMes(), calendar.get(Calendar.MONTH));
                int dia = numero(cita.getDia(), calendar.get(Calendar.DAY_OF_MONTH));

                // Abrimos el DatePicker Dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(ListViewCitasActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override

                    // Pasamos los datos de la fecha elegida a las variables (ano, mes, dia)
                    public void onDateSet(DatePicker view, int ano, int mes, int dia) {

                        Calendar seleccion = Calendar.getInstance();
                        seleccion.set(ano, mes, dia);
                        // Si es menor que el ano actual
                        if(ano < calendar.get(Calendar.YEAR)) {
                            Toast.makeText(ListViewCitasActivity.this, getString(R.string.noDisponibleAno), Toast.LENGTH_SHORT).show();
                            // Si es menor el mes
                        }else if(ano == calendar.get(Calendar.YEAR) && mes < calendar.get(Calendar.MONTH)) {
                            Toast.makeText(ListViewCitasActivity.this, getString(R.string.noDisponibleMes), Toast.LENGTH_SHORT).show();
                            // Si es menor el dia
                        }else if(ano == calendar.get(Calendar.YEAR) && mes == calendar.get(Calendar.MONTH)
                                && dia < calendar.get(Calendar.DAY_OF_MONTH)) {
                            Toast.makeText(ListViewCitasActivity.this, getString(R.string.noDisponibleDia), Toast.LENGTH_SHORT).show();
                            // sabado
                        }else if(seleccion.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
                            Toast.makeText(ListViewCitasActivity.this, getString(R.string.noDisponibleSabado), Toast.LENGTH_SHORT).show();
                            // domingo
                        }else if(seleccion.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
                            Toast.makeText(ListViewCitasActivity.this, getString(R.string.noDisponibleDomingo), Toast.LENGTH_SHORT).show();
                        }

                        else{
                            // DatePicker months start at 0, so the month is stored as picked:
                            // March is saved as "2". Hour and minute are passed as "0" so they
                            // stay unchanged.
                            addCita( String.valueOf(dia), String.valueOf(mes), String.valueOf(ano), "0",  "0",  false,  "0", "0");
                            fecha.setText(ano + "/" + mes + "/" + dia +".");
                        }

                    }

                }, ano ,mes, dia);
                datePickerDialog.show();

            }
        });

        etHora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Establecemos el calendario con los datos actuales del sistema Android
                final Calendar calendar = Calendar.getInstance();

                // Hora de la cita actual
                int hora=numero(cita.getHora(), calendar.get(Calendar.HOUR_OF_DAY));
                int minuto=numero(cita.getMinuto(), calendar.get(Calendar.MINUTE));

                // Abrimos el TimePEcker Dialog
                TimePickerDialog timePickerDialog=new TimePickerDialog(ListViewCitasActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    // Pasamos la informacion de la hora a las variables
                    @Override
                    public void onTimeSet(TimePicker view, int hora, int minuto) {
                        // si es menor a esta hora saldra el mensaje si no se podra elegir hora
                        if(hora < 10){
                            Toast.makeText(ListViewCitasActivity.this, getString(R.string.noDisponibleHora), Toast.LENGTH_SHORT).show();
                            //de las 14:00 a las 15:59 el horario del barbero no estara disponible
                        }else if((hora >=14)&&(hora <=15)){
                            Toast.makeText(ListViewCitasActivity.this, getString(R.string.noDisponibleHora), Toast.LENGTH_SHORT).show();
                            //a partir de las 21:00 no estara disponible  el horario del barbero
                        }else if(hora > 20){
                            Toast.makeText(ListViewCitasActivity.this, getString(R.string.noDisponibleHora), Toast.LENGTH_SHORT).show();
                        }else if((hora == 13 || hora == 19) && minuto >= 45){
                            Toast.makeText(ListViewCitasActivity.this, getString(R.string.noDisponibleHora), Toast.LENGTH_SHORT).show();
                        }else{
                            // Only hour and minute are passed; the date fields are sent as "0" so
                            // earlier picks are kept.
                            addCita("0","0", "0", String.valueOf(hora), String.valueOf(minuto), false, "0", "0");
                            etHora.setText(hora + ":" + minuto);
                        }
                    }
                },hora, minuto, true);
                timePickerDialog.show();
            }
        });

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final TextView input = new TextView(v.getContext());
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setIcon(R.drawable.reset);
                builder.setTitle(getString(R.string.alertDialogAtencion));
                builder.setMessage(getString(R.string.modifyCita));
                builder.setView(input);
                builder.setPositiveButton(getString(R.string.resumenAlertSi), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes no new values and guardar true, so this only writes if earlier
                        // calls already set the time, name and phone, or a full date.
                        addCita("0", "0", "0", "0", "0", true, "0", "0");
                    }
                });
                builder.setNegativeButton(getString(R.string.resumenAlertNo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(getString(R.string.alertDialogAceptar));
                builder.setMessage(getString(R.string.cancelCita));
                builder.setPositiveButton(getString(R.string.resumenAlertSi), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        databaseReference = FirebaseDatabase.getInstance().getReference();
                        // Cancelling deletes both the user's copy and the barber's copy of the
                        // appointment.
                        databaseReference.child("Usuario").child(fAuth.getUid()).child("Cita").removeValue();
                        databaseReference.child("Barbero").child(uidbar).child("Citas").child(fAuth.getUid()).removeValue();
                        databaseReference.onDisconnect();
                        // The next screen is started before finish() so that going back does not
                        // return here.
                        startActivity(new Intent(ListViewCitasActivity.this, SelectBarberActivity.class));
                        Toast.makeText(ListViewCitasActivity.this, getString(R.string.cancelCitaSi), Toast.LENGTH_SHORT).show();
                        finish();

                    }
                });
                builder.setNegativeButton(getString(R.string.resumenAlertNo), null);
                builder.show();
            }
        });

    }

    // A value that the booking lacks, or holds empty, opens the picker on today's instead
    private static int numero(String valor, int hoy) {
        return valor == null || valor.isEmpty() ? hoy : Integer.parseInt(valor);
    }

    //----------------METODO -> obtener datos de la cita desde la base de datos y mostrarla-------------------//
    private void obtenerDatosCita() {
        databaseReference = FirebaseDatabase.getInstance().getReference(); //obtengo referencia de la base de datos
        // Read once: a kept listener would run addCita again after every later change under the
        // user's node, a cancel included, and write the last booking back.
        databaseReference.child("Usuario").child(fAuth.getUid()).addListenerForSingleValueEvent(new ValueEventListener() { //Agaragr la referencia de mi base de datos.
            @Override
            public void onDataChange(final DataSnapshot snapshot) {

                if(snapshot.exists()) {
                    if(snapshot.child("Cita").exists()) {
                        // Each of dia, mes, ano, hora and minuto must exist under Cita; a missing
                        // child gives null and toString throws.
                        String dia = snapshot.child("Cita").child("dia").getValue().toString();
                        String mes = snapshot.child("Cita").child("mes").getValue().toString();
                        String ano = snapshot.child("Cita").child("ano").getValue().toString();
                        String hora = snapshot.child("Cita").child("hora").getValue().toString();
                        String minuto = snapshot.child("Cita").child("minuto").getValue().toString();
                        fecha.setText(dia + "/" + mes + "/" + ano +".");
                        etHora.setText(hora + ":" + minuto);
                        cita = new Cita(dia,mes,ano,hora,minuto);
                        // The booked date and time stand until the client picks new ones.
                        ListViewCitasActivity.this.dia = dia;
                        ListViewCitasActivity.this.mes = mes;
                        ListViewCitasActivity.this.ano = ano;
                        ListViewCitasActivity.this.hora = hora;
                        ListViewCitasActivity.this.minuto = minuto;
                    }

                    // nombre and tlfn must exist on the user node for the same reason.
                    String name = snapshot.child("nombre").getValue().toString();
                    String tlfn = snapshot.child("tlfn").getValue().toString();

                    // Records only name and phone; date and time count as chosen once picked.
                    addCita("0", "0", "0", "0", "0", false, name, tlfn);

                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Toast.makeText(ListViewCitasActivity.this, getString(R.string.error)  + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        databaseReference.onDisconnect();
    }

    //----------------METODO -> añadir cita a la BD-------------------//
    private void addCita(String dia, String mes, String ano, String hora, String minuto, boolean guardar, String name, String tlfn){
        // "0" means leave this field as it is, so a "0" never overwrites or sets a flag; the month
        // is taken with its day and the minute with its hour, as January and :00 are "0" too. Any
        // other string, the empty string included, is stored and marks the field as set.
        if(!dia.equals("0")){
            this.dia=dia;
            hasDia=true;
        }
        if(!dia.equals("0")){
            this.mes=mes;
            hasMes=true;
        }
        if(!ano.equals("0")){
            this.ano=ano;
            hasAno=true;
        }
        if(!hora.equals("0")){
            this.hora=hora;
            hasHora=true;
        }
        if(!hora.equals("0")){
            this.minuto=minuto;
            hasMinuto=true;
        }
        if(!name.equals("0")){
            this.name=name;
            hasName=true;
        }

        if(!tlfn.equals("0")) {
            this.phone = tlfn;
            hasPhone = true;
        }

        // A write happens when a full date has been picked, or when hour, minute, name and phone
        // are all known and the call came from the save confirmation (guardar true). Otherwise the
        // call only records values.
        if((hasDia && hasMes && hasAno) || (hasHora && hasMinuto && guardar && hasName && hasPhone)){
            // The user's copy holds only date and time. The barber's copy also carries name, phone
            // and the user's uid, and is stored under that uid, so each user has at most one entry
            // per barber.
            nuevaC=new Cita(this.dia, this.mes, this.ano, this.hora, this.minuto);

            nuevaCBarbero = new Cita(this.dia, this.mes, this.ano, this.hora, this.minuto,this.name, this.phone, fAuth.getUid());

            databaseReference = FirebaseDatabase.getInstance().getReference(); //obtengo referencia de la base de datos
            // Both copies are replaced together so the user's node and the barber's node show the
            // same appointment.
            databaseReference.child("Usuario").child(fAuth.getUid()).child("Cita").removeValue();
            databaseReference.child("Usuario").child(fAuth.getUid()).child("Cita").setValue(nuevaC);//cita de usuario
            databaseReference.child("Barbero").child(uidbar).child("Citas").child(fAuth.getUid()).removeValue();
            databaseReference.child("Barbero").child(uidbar).child("Citas").child(fAuth.getUid()).setValue(nuevaCBarbero);//cita de barbero
            databaseReference.onDisconnect();
            // The summary shows the stored values, so the month appears 0-based, as saved.
            startActivity(new Intent(ListViewCitasActivity.this, ResumenCitasActivity.class).putExtra("Resu", "¡Tienes una nueva cita!\nEl dia - "+this.dia+"/"+this.mes+"/"+this.ano+".\n" +
                    "Hora de la cita - "+this.hora+":"+this.minuto)
                    .putExtra("uidBarberFinal", uidbar).putExtra("nbar", namebarber).putExtra("d", this.dia).putExtra("m", this.mes)
                    .putExtra("a", this.ano).putExtra("h", this.hora).putExtra("mi", this.minuto));
            Toast.makeText(ListViewCitasActivity.this, getString(R.string.newCita), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}

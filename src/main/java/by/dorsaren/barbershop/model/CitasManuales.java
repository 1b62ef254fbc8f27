package by.dorsaren.barbershop.model;

/**
 * Appointment that a barber adds by hand: stored like the barber's copy of a Cita, under the same
 * keys. The constructor takes the phone before the name.
 */
public class CitasManuales extends Cita {

    public CitasManuales() {
    }

    public CitasManuales(String dia, String mes, String ano, String hora, String minuto, String tlfn, String nombre, String idCliente) {
        super(dia, mes, ano, hora, minuto, nombre, tlfn, idCliente);
    }
}

/*
 * Plain data holder for one appointment: five date and time fields kept as text, plus three client
 * fields that only the longer constructor fills. Both stored copies are built from this type, the
 * short constructor giving the client's copy and the long one the barber's.
 */
package by.dorsaren.barbershop.model;

/**
 * Appointment as stored: the client's copy under Usuario/<uid>/Cita holds the date and time only,
 * the barber's copy under Barbero/<uid>/Citas/<id> adds the client's name, phone and id. Null
 * fields are not stored.
 */
public class Cita {
    private String dia;
    /**
     * Month as the tests store it, Calendar's zero-based index written as text, so January is "0".
     */
    private String mes;
    private String ano;
    private String hora;
    /**
     * Kept as text without padding: the tests expect 17:00 to be read back as "17:0".
     */
    private String minuto;
    private String nombre;
    private String tlfn;
    private String idCliente;

    public Cita() {
    }

    /**
     * Leaves nombre, tlfn and idCliente null, so the client's copy carries only these five keys.
     */
    public Cita(String dia, String mes, String ano, String hora, String minuto) {
        this.dia = dia;
        this.mes = mes;
        this.ano = ano;
        this.hora = hora;
        this.minuto = minuto;
    }

    /**
     * Argument order is name, then phone, then client id; CitasManuales hands its phone-first
     * arguments on in this order.
     */
    public Cita(String dia, String mes, String ano, String hora, String minuto, String nombre, String tlfn, String idCliente) {
        this.dia = dia;
        this.mes = mes;
        this.ano = ano;
        this.hora = hora;
        this.minuto = minuto;
        this.nombre = nombre;
        this.tlfn = tlfn;
        this.idCliente = idCliente;
    }

    public String getDia() {
        return dia;
    }

    public void setDia(String dia) {
        this.dia = dia;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public String getAno() {
        return ano;
    }

    public void setAno(String ano) {
        this.ano = ano;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getMinuto() {
        return minuto;
    }

    public void setMinuto(String minuto) {
        this.minuto = minuto;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getTlfn() {
        return tlfn;
    }

    public void setTlfn(String tlfn) {
        this.tlfn = tlfn;
    }

    public String getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(String idCliente) {
        this.idCliente = idCliente;
    }
}

/*
 * Plain data holder for one appointment: the client's name, the date split into day, month and
 * year, the time split into hour and minute, the phone and the client's uid, all as strings. Its
 * no-argument constructor and getter/setter pairs have the shape Firebase Realtime Database needs
 * for object mapping. Its toString gives the text CitasAdapters shows per row.
 */
package by.dorsaren.barbershop.model;

public class Citas {
    private String nombreClienteCita;
    /**
     * Kept as strings with no parsing or padding, so "5" and "05" are stored exactly as given.
     */
    private String diaCita, mesCita, anoCita;
    private String horaCita, minCita;
    private String numTelefonoCita;
    /**
     * The client's uid, which CitasAdapters uses as the key both under Usuario and under the
     * barber's Citas node.
     */
    private String uidCita;

    public Citas() {
    }

    /**
     * Parameter order is name, day, month, year, hour, minute, phone, uid. Because all eight are
     * strings, a swapped argument still compiles.
     */
    public Citas(String nombreClienteCita, String diaCita, String mesCita, String anoCita, String horaCita, String minCita, String numTelefonoCita, String uidCita) {
        this.nombreClienteCita = nombreClienteCita;
        this.diaCita = diaCita;
        this.mesCita = mesCita;
        this.anoCita = anoCita;
        this.horaCita = horaCita;
        this.minCita = minCita;
        this.numTelefonoCita = numTelefonoCita;
        this.uidCita = uidCita;
    }

    public String getNombreClienteCita() {
        return nombreClienteCita;
    }

    public void setNombreClienteCita(String nombreClienteCita) {
        this.nombreClienteCita = nombreClienteCita;
    }

    public String getDiaCita() {
        return diaCita;
    }

    public void setDiaCita(String diaCita) {
        this.diaCita = diaCita;
    }

    public String getMesCita() {
        return mesCita;
    }

    public void setMesCita(String mesCita) {
        this.mesCita = mesCita;
    }

    public String getAnoCita() {
        return anoCita;
    }

    public void setAnoCita(String anoCita) {
        this.anoCita = anoCita;
    }

    public String getHoraCita() {
        return horaCita;
    }

    public void setHoraCita(String horaCita) {
        this.horaCita = horaCita;
    }

    public String getMinCita() {
        return minCita;
    }

    public void setMinCita(String minCita) {
        this.minCita = minCita;
    }

    public String getNumTelefonoCita() {
        return numTelefonoCita;
    }

    public void setNumTelefonoCita(String numTelefonoCita) {
        this.numTelefonoCita = numTelefonoCita;
    }

    public String getUidCita() {
        return uidCita;
    }

    public void setUidCita(String uidCita) {
        this.uidCita = uidCita;
    }

    @Override
    public String toString() {
        // With no padding, hour "9" and minute "5" print as "Hora: 9:5.". Unlike the other lines,
        // the phone line has no trailing period.
        return "Tienes una nueva cita de: " + nombreClienteCita + ".\n" +
                "Fecha: " + diaCita + "/" + mesCita + "/" + anoCita + ".\n" +
                "Hora: " + horaCita + ":" + minCita + ".\n" +
                "Numero de telefono: " + numTelefonoCita
                ;
    }
}

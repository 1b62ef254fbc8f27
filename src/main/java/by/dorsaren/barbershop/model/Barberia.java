/*
 * Plain data holder for a barbershop account: six text fields, each read and written by its own
 * getter and setter, with no checks or logic. The tests set every field but the e-mail and write
 * the object whole under Barbero/<uid>.
 */
package by.dorsaren.barbershop.model;

/**
 * Barbershop account, stored under Barbero/<uid>. Keep the empty constructor and the
 * getter/setter pairs: Firebase maps the record by them, one key per getter.
 */
public class Barberia {
    private String nombre;
    private String nombreBarberia;
    private String tlfn;
    private String address;
    private String correo;
    /**
     * Holds the same uid as the Barbero node key; the sign-up test expects the two to match.
     */
    private String uid;

    public Barberia() {
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNombreBarberia() {
        return nombreBarberia;
    }

    public void setNombreBarberia(String nombreBarberia) {
        this.nombreBarberia = nombreBarberia;
    }

    public String getTlfn() {
        return tlfn;
    }

    public void setTlfn(String tlfn) {
        this.tlfn = tlfn;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCorreo() {
        return correo;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}

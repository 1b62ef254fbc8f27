/*
 * Plain data holder for a barber shop: name, owner, address, phone and uid, all as strings. Its
 * no-argument constructor and getter/setter pairs have the shape Firebase Realtime Database needs
 * to map records to objects. Its toString builds the multi-line text that BarbersAdapters shows in
 * each row.
 */
package by.dorsaren.barbershop.model;

public class Barbers {
    private String nombreBarberia;
    private String address, tlfn;
    private String propietario;
    private String uid;


    public Barbers() {
    }

    /**
     * Parameter order is name, owner, phone, address, uid, which differs from the field order.
     * Swapping the phone and address arguments would still compile.
     */
    public Barbers(String nombreBarberia, String propietario, String tlfn, String address, String uid) {
        this.nombreBarberia = nombreBarberia;
        this.address = address;
        this.tlfn = tlfn;
        this.propietario = propietario;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPropietario() {
        return propietario;
    }

    public void setPropietario(String propietario) {
        this.propietario = propietario;
    }

    public String getNombreBarberia() {
        return nombreBarberia;
    }

    public void setNombreBarberia(String nombreBarberia) {
        this.nombreBarberia = nombreBarberia;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTlfn() {
        return tlfn;
    }

    public void setTlfn(String tlfn) {
        this.tlfn = tlfn;
    }

    @Override
    public String toString() {
        // Each field ends with "." and a newline, except the last. A null field is printed as
        // "null".
        return "Barbería " + nombreBarberia + ".\n" +
                "Propietario: " + propietario + ".\n" +
                "Dirección: " + address + ".\n" +
                "Teléfono de contacto: " + tlfn + ".";
    }
}

package by.dorsaren.barbershop.model;

/**
 * Client profile, stored under Usuario/<uid>. Keep the empty constructor and the getter/setter
 * pairs: Firebase maps the record by them, one key per getter.
 */
public class Usuario {
    private String nombre;
    private String apellido;
    private String tlfn;
    private String address;
    private String correo;
    private String uid;

    public Usuario() {
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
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

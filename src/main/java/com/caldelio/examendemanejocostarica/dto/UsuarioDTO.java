/*
 * Plain holder for the user's profile fields plus the push token, set and read through accessors.
 * Nothing here checks, trims or defaults a value, so any field never set stays null.
 */
package com.caldelio.examendemanejocostarica.dto;

/**
 * Datos del usuario que se envían a iniciousuario.php al iniciar sesión.
 */
public class UsuarioDTO {

    /**
     * Kept as a String rather than a number, so ids are passed on exactly as given.
     */
    private String id;
    private String nombre;
    private String urlPerfil;
    private String fotoPerfil;
    private String correo;
    /**
     * cumpleanos is a plain string with no date parsing, so its format is whatever the caller set.
     */
    private String cumpleanos;
    private String genero;
    private String location;
    /**
     * Stored next to the profile fields, so one object carries both the user data and the
     * messaging token.
     */
    private String tokenFirebase;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }

    public String getUrlPerfil() { return urlPerfil; }
    public void setUrlPerfil(String urlPerfil) { this.urlPerfil = urlPerfil; }

    public String getFotoPerfil() { return fotoPerfil; }
    public void setFotoPerfil(String fotoPerfil) { this.fotoPerfil = fotoPerfil; }

    public String getCorreo() { return correo; }
    public void setCorreo(String correo) { this.correo = correo; }

    public String getCumpleanos() { return cumpleanos; }
    public void setCumpleanos(String cumpleanos) { this.cumpleanos = cumpleanos; }

    public String getGenero() { return genero; }
    public void setGenero(String genero) { this.genero = genero; }

    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }

    public String getTokenFirebase() { return tokenFirebase; }
    public void setTokenFirebase(String tokenFirebase) { this.tokenFirebase = tokenFirebase; }
}

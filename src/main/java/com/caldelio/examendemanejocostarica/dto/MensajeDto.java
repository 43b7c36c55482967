/*
 * Carries one notification message between the places that store it and the screen that shows it.
 * NotificacionDao.insertarNotificacion copies most fields into a new row of notificacion.
 * seleccionarMensaje and seleccionarMensajes rebuild instances from a cursor through leerMensaje,
 * and DetalleMensajeActivity displays the one it loads.
 */
package com.caldelio.examendemanejocostarica.dto;

/**
 * Un mensaje recibido por notificación. Color, sonido, ticker y subText solo sirven para mostrar
 * la notificación; el resto se guarda en la tabla notificacion.
 */
public class MensajeDto {

    /**
     * insertarNotificacion never writes this field, and the row id returned by the insert is not
     * copied back. Only instances read from the table carry a real id.
     */
    private int idNotificacion;
    private String cabecera;
    private String titulo;
    private String cuerpo;
    private String imagen;
    private String botonVer;
    private String colorVista;
    private String sonido;
    private String ticker;
    private String subText;
    /**
     * Written to column ubicacion on insert, but leerMensaje does not read it back, so it stays 0
     * on loaded messages. url, telefono (column tel), mail and webView are likewise written but
     * stay null after a load.
     */
    private short ubicacion;
    private String url;
    private String telefono;
    private String mail;
    private String webView;
    /**
     * Set only when reading a row. insertarNotificacion ignores this field and stores
     * DateUtils.obtenerFechaActual() instead, and DetalleMensajeActivity shows the stored text as
     * is.
     */
    private String fecha;
    /**
     * 1 means unread and 0 means read after marcarLeida. insertarNotificacion always stores 1,
     * whatever this field holds.
     */
    private int activa;

    public int getIdNotificacion() { return idNotificacion; }
    public void setIdNotificacion(int idNotificacion) { this.idNotificacion = idNotificacion; }

    public String getCabecera() { return cabecera; }
    public void setCabecera(String cabecera) { this.cabecera = cabecera; }

    public String getTitulo() { return titulo; }
    public void setTitulo(String titulo) { this.titulo = titulo; }

    public String getCuerpo() { return cuerpo; }
    public void setCuerpo(String cuerpo) { this.cuerpo = cuerpo; }

    public String getImagen() { return imagen; }
    public void setImagen(String imagen) { this.imagen = imagen; }

    public String getBotonVer() { return botonVer; }
    public void setBotonVer(String botonVer) { this.botonVer = botonVer; }

    public String getColorVista() { return colorVista; }
    public void setColorVista(String colorVista) { this.colorVista = colorVista; }

    public String getSonido() { return sonido; }
    public void setSonido(String sonido) { this.sonido = sonido; }

    public String getTicker() { return ticker; }
    public void setTicker(String ticker) { this.ticker = ticker; }

    public String getSubText() { return subText; }
    public void setSubText(String subText) { this.subText = subText; }

    public short getUbicacion() { return ubicacion; }
    public void setUbicacion(short ubicacion) { this.ubicacion = ubicacion; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public String getTelefono() { return telefono; }
    public void setTelefono(String telefono) { this.telefono = telefono; }

    public String getMail() { return mail; }
    public void setMail(String mail) { this.mail = mail; }

    public String getWebView() { return webView; }
    public void setWebView(String webView) { this.webView = webView; }

    public String getFecha() { return fecha; }
    public void setFecha(String fecha) { this.fecha = fecha; }

    public int getActiva() { return activa; }
    public void setActiva(int activa) { this.activa = activa; }
}

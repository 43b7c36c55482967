package com.caldelio.examendemanejocostarica.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldelio.examendemanejocostarica.dto.MensajeDto;
import com.caldelio.examendemanejocostarica.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Guarda y consulta los mensajes de la tabla notificacion. activa 1 marca un mensaje sin leer.
 */
public class NotificacionDao {

    private static final String TABLA = "notificacion";
    private static final String COLUMNAS = "idNotificacion, cabecera, titulo, cuerpo, botonVer, fecha, imagen, activa";

    /**
     * Guarda el mensaje como no leído con la fecha de hoy.
     *
     * @return id de la fila nueva, -1 si no se pudo insertar
     */
    public long insertarNotificacion(MensajeDto mensaje, SQLiteDatabase db) {
        ContentValues content = new ContentValues();
        content.put("cabecera", mensaje.getCabecera());
        content.put("titulo", mensaje.getTitulo());
        content.put("cuerpo", mensaje.getCuerpo());
        content.put("botonVer", mensaje.getBotonVer());
        content.put("fecha", DateUtils.obtenerFechaActual());
        content.put("imagen", mensaje.getImagen());
        content.put("ubicacion", mensaje.getUbicacion());
        content.put("url", mensaje.getUrl());
        content.put("webView", mensaje.getWebView());
        content.put("tel", mensaje.getTelefono());
        content.put("mail", mensaje.getMail());
        content.put("activa", 1);
        return db.insert(TABLA, null, content);
    }

    /**
     * Cantidad de mensajes sin leer.
     */
    public int contarActivas(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLA + " WHERE activa = ?", new String[]{"1"});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Todos los mensajes, el más nuevo primero.
     */
    public List<MensajeDto> seleccionarMensajes(SQLiteDatabase db) {
        List<MensajeDto> mensajes = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT " + COLUMNAS + " FROM " + TABLA + " ORDER BY idNotificacion DESC", null);
        try {
            while (c.moveToNext()) {
                mensajes.add(leerMensaje(c));
            }
        } finally {
            c.close();
        }
        return mensajes;
    }

    /**
     * El mensaje con ese id, o null si no existe.
     */
    public MensajeDto seleccionarMensaje(int idNotificacion, SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT " + COLUMNAS + " FROM " + TABLA + " WHERE idNotificacion = ?",
                new String[]{String.valueOf(idNotificacion)});
        try {
            return c.moveToFirst() ? leerMensaje(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Marca el mensaje como leído (activa 0).
     */
    public void marcarLeida(int idNotificacion, SQLiteDatabase db) {
        ContentValues content = new ContentValues();
        content.put("activa", 0);
        db.update(TABLA, content, "idNotificacion = ?", new String[]{String.valueOf(idNotificacion)});
    }

    /**
     * Borra el mensaje con ese id, o todos cuando el id es null.
     */
    public void eliminarNotificacion(Integer idNotificacion, SQLiteDatabase db) {
        if (idNotificacion == null) {
            db.delete(TABLA, null, null);
        } else {
            db.delete(TABLA, "idNotificacion = ?", new String[]{String.valueOf(idNotificacion)});
        }
    }

    private MensajeDto leerMensaje(Cursor c) {
        MensajeDto mensaje = new MensajeDto();
        mensaje.setIdNotificacion(c.getInt(0));
        mensaje.setCabecera(c.getString(1));
        mensaje.setTitulo(c.getString(2));
        mensaje.setCuerpo(c.getString(3));
        mensaje.setBotonVer(c.getString(4));
        mensaje.setFecha(c.getString(5));
        mensaje.setImagen(c.getString(6));
        mensaje.setActiva(c.getInt(7));
        return mensaje;
    }
}

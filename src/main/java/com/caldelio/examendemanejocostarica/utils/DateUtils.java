package com.caldelio.examendemanejocostarica.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clase para establecer/convertir formatos de fecha
 */
public class DateUtils {

    /**
     * The two formatters are shared static instances. Locale.ENGLISH keeps the digits and
     * separators the same on any device language, and the device default time zone applies.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    private static final SimpleDateFormat sdfGraficos = new SimpleDateFormat("dd/MM", Locale.ENGLISH);

    /**
     * Obtener la fecha actual en formato String mediante sdf
     *
     * @return Fecha actual
     */
    public static String obtenerFechaActual() {
        Date fecha = new Date();
        return sdf.format(fecha);
    }

    /**
     * Obtener la fecha actual en formato String mediante sdf (Gráficos)
     *
     * @return Fecha actual formateada
     */
    public static String obtenerFechaActualParaGrafico() {
        Date fecha = new Date();
        return sdfGraficos.format(fecha);
    }

    /**
     * Convertir la fecha según la configuración enviada
     *
     * @param formatoDestino Patrón de formato de destino
     *                       Ejemplo: DateUtils.convertirAformato("yyyy/MM/dd", new Date())
     * @param fecha          Fecha a convertir
     * @return fecha formateada según formatoDestino
     */
    public static String convertirAformato(String formatoDestino, Date fecha) {
        // A new formatter is built on each call. An invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(formatoDestino, Locale.ENGLISH).format(fecha);
    }


}

package com.caldelio.examendemanejocostarica.dto;

/**
 * Entrada del log del ws: el texto informativo y el tipo de log.
 */
public class LogExamen {

    private String info;
    private String tipoLog;

    public LogExamen(String info, String tipoLog) {
        this.info = info;
        this.tipoLog = tipoLog;
    }

    public String getInfo() {
        return info;
    }

    public String getTipoLog() {
        return tipoLog;
    }
}

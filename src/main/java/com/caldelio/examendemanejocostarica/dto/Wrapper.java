package com.caldelio.examendemanejocostarica.dto;

/**
 * Respuesta general del ws, llenada por Gson. Solo se lee "objeto".
 */
public class Wrapper {

    private String objeto;

    public String getObjeto() {
        return objeto;
    }
}

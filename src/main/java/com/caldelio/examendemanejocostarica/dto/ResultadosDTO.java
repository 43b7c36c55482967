package com.caldelio.examendemanejocostarica.dto;

/**
 * Mejor resultado de un usuario en un tipo de prueba, llenado por Gson desde notas.php.
 */
public class ResultadosDTO {

    private String tipoPrueba;
    private Double nota;
    private Double tiempo;

    public String getTipoPrueba() {
        return tipoPrueba;
    }

    public Double getNota() {
        return nota;
    }

    public Double getTiempo() {
        return tiempo;
    }
}

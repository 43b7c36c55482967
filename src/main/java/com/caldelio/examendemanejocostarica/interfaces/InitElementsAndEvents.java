package com.caldelio.examendemanejocostarica.interfaces;

/**
 * Interfaz enfocada a establecer operaciones en clases heredadas
 */
public interface InitElementsAndEvents {

    /**
     * Inicializa operaciones generales y estructurales
     */
    void init();

    /**
     * Inicializa eventos de elementos visuales
     */
    void initEvents();
}

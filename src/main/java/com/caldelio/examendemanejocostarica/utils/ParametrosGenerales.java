/*
 * Holds fixed exam sizes: 40 questions for the real-exam simulator, 100 for a free test, and one
 * maximum per chapter.
 */
package com.caldelio.examendemanejocostarica.utils;

/**
 * Parametros con información generales
 */

public class ParametrosGenerales {

    //CONST examen
    public final static int MAX_PREGUNTAS_SIMULADOR_PRUEBA_REAL = 40;
    public final static int MAX_PREGUNTAS_PRUEBA_LIBRE = 100;

    //CONST preguntas por capítulo
    public final static int MAX_PREGUNTAS_CAPITULO1 = 40;
    public final static int MAX_PREGUNTAS_CAPITULO2 = 40;
    public final static int MAX_PREGUNTAS_CAPITULO3 = 40;
    public final static int MAX_PREGUNTAS_CAPITULO4 = 40;
    /**
     * Chapters 5, 7 and 10 cap at 35, 16 and 10; the other seven cap at 40, giving 341 across all
     * ten.
     */
    public final static int MAX_PREGUNTAS_CAPITULO5 = 35;
    public final static int MAX_PREGUNTAS_CAPITULO6 = 40;
    public final static int MAX_PREGUNTAS_CAPITULO7 = 16;
    public final static int MAX_PREGUNTAS_CAPITULO8 = 40;
    public final static int MAX_PREGUNTAS_CAPITULO9 = 40;
    public final static int MAX_PREGUNTAS_CAPITULO10 = 10;


}

/*
 * Holds one question with its statement, an optional image, up to four answer texts and the number
 * of the right answer.
 */
package com.caldelio.examendemanejocostarica.dto;

/**
 * Una pregunta de la tabla pregunta. respuesta3 y respuesta4 quedan en null cuando la pregunta
 * tiene menos opciones; respCorrecta numera las opciones de 1 a 4.
 */
public class Pregunta {

    /**
     * idPregunta and idCategoria have setters but no getters, so they can be filled here but not
     * read back through this class.
     */
    private int idPregunta;
    private int idCategoria;
    private String interrogante;
    private String image;
    private String respuesta1;
    private String respuesta2;
    private String respuesta3;
    private String respuesta4;
    /**
     * Counts answers from 1, so 2 means respuesta2 is right. An instance whose setter was never
     * called holds the int default 0, which matches no answer.
     */
    private int respCorrecta;

    public void setIdPregunta(int idPregunta) { this.idPregunta = idPregunta; }

    public void setIdCategoria(int idCategoria) { this.idCategoria = idCategoria; }

    public String getInterrogante() { return interrogante; }
    public void setInterrogante(String interrogante) { this.interrogante = interrogante; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getRespuesta1() { return respuesta1; }
    public void setRespuesta1(String respuesta1) { this.respuesta1 = respuesta1; }

    public String getRespuesta2() { return respuesta2; }
    public void setRespuesta2(String respuesta2) { this.respuesta2 = respuesta2; }

    public String getRespuesta3() { return respuesta3; }
    public void setRespuesta3(String respuesta3) { this.respuesta3 = respuesta3; }

    public String getRespuesta4() { return respuesta4; }
    public void setRespuesta4(String respuesta4) { this.respuesta4 = respuesta4; }

    public int getRespCorrecta() { return respCorrecta; }
    public void setRespCorrecta(int respCorrecta) { this.respCorrecta = respCorrecta; }
}

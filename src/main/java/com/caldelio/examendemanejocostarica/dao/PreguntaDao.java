/*
 * Builds randomized question sets for driving-exam practice from the SQLite pregunta table. Every
 * public method calls armarPrueba once per chapter category, each with its own row limit, joins
 * the returned lists and shuffles them with Collections.shuffle before returning. armarPrueba runs
 * the one shared parameterized query, which draws a random sample of a single category, and maps
 * each cursor row into a Pregunta. The caller supplies an open SQLiteDatabase, and the DAO keeps
 * no state beyond constant strings.
 */
package com.caldelio.examendemanejocostarica.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldelio.examendemanejocostarica.dto.Pregunta;

import java.util.ArrayList;
import java.util.Collections;

public class PreguntaDao {

    // constants database
    private final String PRUEBA_QUERY = "SELECT " +
            "_id AS C1, " +
            "idcategoria AS C2, " +
            "interrogante AS C3, " +
            "imagen AS C4, " +
            "solucion1 AS C5, " +
            "solucion2 AS C6, " +
            "solucion3 AS C7, " +
            "solucion4 as C8, " +
            "respCorrecta as C9 " +
            "FROM pregunta " +
            "WHERE idcategoria=? ORDER BY random() " +
            "LIMIT ?";
    /**
     * These values are bound as idcategoria for the first placeholder of PRUEBA_QUERY. Each is a
     * String because rawQuery takes String[] arguments.
     */
    private final String CAPITULO1_ASPECTOS_GENERALES_DEL_TRANSITO_Y_LA_SEGURIDAD_VIAL = "1";
    private final String CAPITULO2_LEGISLACION_DE_TRANSITO = "2";
    private final String CAPITULO3_FACTOR_VIA_Y_SU_ENTORNO = "3";
    private final String CAPITULO4_FACTOR_VEHICULO = "4";
    private final String CAPITULO5_FACTOR_HUMANO = "5";
    private final String CAPITULO6_NORMAS_DE_CIRCULACION = "6";
    private final String CAPITULO7_ROTONDAS = "7";
    private final String CAPITULO8_EL_CONDUCTOR_Y_LA_CONTAMINACION_AMBIENTAL = "8";
    private final String CAPITULO9_CONDUCCION_TECNICA_ECONOMICA_EFICIENTE = "9";
    private final String CAPITULO10_CONDUCCION_EN_MOTOCICLETA = "10";

    public PreguntaDao(){

    }

    /**
     * Free practice draws up to 10 questions from each of the ten chapters, at most 100 in all.
     * Chapters are appended in order 1 to 10, so the final shuffle is what mixes them; without it
     * the list would run chapter by chapter.
     */
    public ArrayList<Pregunta> getPruebaLibre(SQLiteDatabase db){
        ArrayList<Pregunta> preguntas;
        preguntas = armarPrueba(db,PRUEBA_QUERY, CAPITULO1_ASPECTOS_GENERALES_DEL_TRANSITO_Y_LA_SEGURIDAD_VIAL, "10");
        preguntas.addAll(armarPrueba(db,PRUEBA_QUERY, CAPITULO2_LEGISLACION_DE_TRANSITO, "10"));
        preguntas.addAll(armarPrueba(db,PRUEBA_QUERY, CAPITULO3_FACTOR_VIA_Y_SU_ENTORNO, "10"));
        preguntas.addAll(armarPrueba(db,PRUEBA_QUERY, CAPITULO4_FACTOR_VEHICULO, "10"));
        preguntas.addAll(armarPrueba(db,PRUEBA_QUERY, CAPITULO5_FACTOR_HUMANO, "10"));
        preguntas.addAll(armarPrueba(db,PRUEBA_QUERY, CAPITULO6_NORMAS_DE_CIRCULACION, "10"));
        preguntas.addAll(armarPrueba(db,PRUEBA_QUERY, CAPITULO7_ROTONDAS, "10"));
        preguntas.addAll(armarPrueba(db,PRUEBA_QUERY, CAPITULO8_EL_CONDUCTOR_Y_LA_CONTAMINACION_AMBIENTAL, "10"));
        preguntas.addAll(armarPrueba(db,PRUEBA_QUERY, CAPITULO9_CONDUCCION_TECNICA_ECONOMICA_EFICIENTE, "10"));
        preguntas.addAll(armarPrueba(db,PRUEBA_QUERY, CAPITULO10_CONDUCCION_EN_MOTOCICLETA, "10"));
        Collections.shuffle(preguntas);
        return preguntas;
    }

    /**
     * Follows the same scheme as getPruebaLibre with 4 per chapter, giving at most 40 questions. A
     * chapter holding only 2 rows contributes 2, and the total drops to 38.
     */
    public ArrayList<Pregunta> getSimuladorExamenReal(SQLiteDatabase db){
        ArrayList<Pregunta> preguntas;
        preguntas = armarPrueba(db, PRUEBA_QUERY, CAPITULO1_ASPECTOS_GENERALES_DEL_TRANSITO_Y_LA_SEGURIDAD_VIAL, "4");
        preguntas.addAll(armarPrueba(db, PRUEBA_QUERY,CAPITULO2_LEGISLACION_DE_TRANSITO, "4"));
        preguntas.addAll(armarPrueba(db, PRUEBA_QUERY,CAPITULO3_FACTOR_VIA_Y_SU_ENTORNO, "4"));
        preguntas.addAll(armarPrueba(db, PRUEBA_QUERY,CAPITULO4_FACTOR_VEHICULO, "4"));
        preguntas.addAll(armarPrueba(db, PRUEBA_QUERY,CAPITULO5_FACTOR_HUMANO, "4"));
        preguntas.addAll(armarPrueba(db, PRUEBA_QUERY,CAPITULO6_NORMAS_DE_CIRCULACION, "4"));
        preguntas.addAll(armarPrueba(db, PRUEBA_QUERY,CAPITULO7_ROTONDAS, "4"));
        preguntas.addAll(armarPrueba(db, PRUEBA_QUERY,CAPITULO8_EL_CONDUCTOR_Y_LA_CONTAMINACION_AMBIENTAL, "4"));
        preguntas.addAll(armarPrueba(db, PRUEBA_QUERY,CAPITULO9_CONDUCCION_TECNICA_ECONOMICA_EFICIENTE, "4"));
        preguntas.addAll(armarPrueba(db, PRUEBA_QUERY,CAPITULO10_CONDUCCION_EN_MOTOCICLETA, "4"));
        Collections.shuffle(preguntas);
        return preguntas;
    }

    /**
     * Single-chapter tests draw up to 40 rows, except chapter 5 (35), chapter 7 (16) and chapter
     * 10 (10). The limit and the category are the only differences among these methods.
     */
    public ArrayList<Pregunta> getPruebaCapitulo1(SQLiteDatabase db){
        ArrayList<Pregunta> preguntas = armarPrueba(db, PRUEBA_QUERY, CAPITULO1_ASPECTOS_GENERALES_DEL_TRANSITO_Y_LA_SEGURIDAD_VIAL, "40");
        Collections.shuffle(preguntas); return  preguntas;
    }


    public ArrayList<Pregunta> getPruebaCapitulo2(SQLiteDatabase db){
        ArrayList<Pregunta> preguntas = armarPrueba(db,PRUEBA_QUERY, CAPITULO2_LEGISLACION_DE_TRANSITO, "40");
        Collections.shuffle(preguntas); return  preguntas;
    }

    public ArrayList<Pregunta> getPruebaCapitulo3(SQLiteDatabase db){
        ArrayList<Pregunta> preguntas = armarPrueba(db,PRUEBA_QUERY, CAPITULO3_FACTOR_VIA_Y_SU_ENTORNO, "40");
        Collections.shuffle(preguntas); return  preguntas;
    }

    public ArrayList<Pregunta> getPruebaCapitulo4(SQLiteDatabase db){
        ArrayList<Pregunta> preguntas = armarPrueba(db,PRUEBA_QUERY, CAPITULO4_FACTOR_VEHICULO, "40");
        Collections.shuffle(preguntas); return  preguntas;
    }

    public ArrayList<Pregunta> getPruebaCapitulo5(SQLiteDatabase db){
        ArrayList<Pregunta> preguntas = armarPrueba(db,PRUEBA_QUERY, CAPITULO5_FACTOR_HUMANO, "35");
        Collections.shuffle(preguntas); return  preguntas;
    }

    public ArrayList<Pregunta> getPruebaCapitulo6(SQLiteDatabase db){
        ArrayList<Pregunta> preguntas = armarPrueba(db,PRUEBA_QUERY, CAPITULO6_NORMAS_DE_CIRCULACION, "40");
        Collections.shuffle(preguntas); return  preguntas;
    }

    public ArrayList<Pregunta> getPruebaCapitulo7(SQLiteDatabase db){
        ArrayList<Pregunta> preguntas = armarPrueba(db,PRUEBA_QUERY, CAPITULO7_ROTONDAS, "16");
        Collections.shuffle(preguntas); return  preguntas;
    }

    public ArrayList<Pregunta> getPruebaCapitulo8(SQLiteDatabase db){
        ArrayList<Pregunta> preguntas = armarPrueba(db,PRUEBA_QUERY, CAPITULO8_EL_CONDUCTOR_Y_LA_CONTAMINACION_AMBIENTAL, "40");
        Collections.shuffle(preguntas); return  preguntas;
    }

    public ArrayList<Pregunta> getPruebaCapitulo9(SQLiteDatabase db){
        ArrayList<Pregunta> preguntas = armarPrueba(db,PRUEBA_QUERY, CAPITULO9_CONDUCCION_TECNICA_ECONOMICA_EFICIENTE, "40");
        Collections.shuffle(preguntas); return  preguntas;
    }

    public ArrayList<Pregunta> getPruebaCapitulo10(SQLiteDatabase db){
        ArrayList<Pregunta> preguntas = armarPrueba(db,PRUEBA_QUERY, CAPITULO10_CONDUCCION_EN_MOTOCICLETA, "10");
        Collections.shuffle(preguntas); return  preguntas;
    }

    /**
     * Runs query with categoria and cantPregunta as the two bound arguments and turns each row
     * into a Pregunta. Any Exception raised during the query or the row loop is printed and
     * swallowed. The caller then gets the questions read before the failure, or an empty list.
     */
    private ArrayList<Pregunta> armarPrueba(SQLiteDatabase db,  String query , String categoria, String cantPregunta){

        Cursor datosPreguntas = null;
        ArrayList<Pregunta> preguntas= new ArrayList<>();
        String[] parametros = {
                categoria,
                cantPregunta
        };
        try {
            datosPreguntas = db.rawQuery(query, parametros);
            // moveToFirst is false for an empty result, which leaves the list empty.
            if (datosPreguntas.moveToFirst()) {
                do {

                    Pregunta pr = new Pregunta();
                    pr.setIdPregunta(datosPreguntas.getInt(0));
                    pr.setIdCategoria(datosPreguntas.getInt(1));
                    pr.setInterrogante(datosPreguntas.getString(2));
                    // imagen, solucion3 and solucion4 may be NULL. For those columns the setter is
                    // skipped, so a two-option question or one without an image keeps whatever
                    // Pregunta holds by default.
                    if (!datosPreguntas.isNull(3)) {
                        pr.setImage(datosPreguntas.getString(3));
                    }
                    pr.setRespuesta1(datosPreguntas.getString(4));
                    pr.setRespuesta2(datosPreguntas.getString(5));
                    if (!datosPreguntas.isNull(6)) {
                        pr.setRespuesta3(datosPreguntas.getString(6));
                    }
                    if (!datosPreguntas.isNull(7)) {
                        pr.setRespuesta4(datosPreguntas.getString(7));
                    }
                    // Index 8 is respCorrecta, read as an int.
                    pr.setRespCorrecta(datosPreguntas.getInt(8));

                    preguntas.add(pr);

                } while (datosPreguntas.moveToNext());

            }

        } catch(Exception e){
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the normal path and the
            // swallowed-exception path. The null check covers a failure inside rawQuery before the
            // cursor was assigned.
            if (datosPreguntas  != null) {
                datosPreguntas.close();

            }
        }
        return preguntas;
    }

}

/*
 * Stores each finished quiz result in a history table named historial_ plus nomTabla, and reads
 * that history back. insertarResultado first deletes the oldest rows by ascending _id until fewer
 * than MAX remain, then inserts the new row, so the table holds at most MAX rows afterward.
 * seleccionarNotas returns an open cursor over every stored row, which the caller must close.
 */
package com.caldelio.examendemanejocostarica.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldelio.examendemanejocostarica.utils.DateUtils;
import com.caldelio.examendemanejocostarica.utils.Utils;

public class RendimientoDao {

    /**
     * With MAX 8 and 10 stored rows, the three lowest _id rows are deleted (10 down to 7), and the
     * insert brings the count back to 8.
     */
    private static final int MAX = 8;
    /**
     * SQLiteDatabase.insert returns -1 on failure, and that value makes insertarResultado return
     * false.
     */
    private static final int ERROR = -1;

    public static boolean insertarResultado(SQLiteDatabase db, int correctas, int incorrectas, String nomTabla){
        boolean isResultadoInsertado = true;
        String deleteQuery = "select _id from historial_" + nomTabla + " order by _id asc";
        Cursor countResultado = db.rawQuery("SELECT COUNT(*) FROM historial_" + nomTabla, null);
        Cursor celdaEliminar = db.rawQuery(deleteQuery, null);
        // Borra los resultados mas antiguos hasta dejar menos de MAX en el historial
        if (countResultado.moveToFirst()) {
            int contador = countResultado.getInt(0);
            if (celdaEliminar.moveToFirst())
                while(contador >= MAX) {
                    String idEliminar = String.valueOf(celdaEliminar.getInt(0));
                    int filaBorradas = db.delete("historial_" + nomTabla, "_id=?", new String[]{idEliminar});
                    celdaEliminar.moveToNext();
                    contador -= filaBorradas;
                }

        }
        if(countResultado != null)
            countResultado.close();
        if(celdaEliminar != null)
            celdaEliminar.close();

        ContentValues content = new ContentValues();
        content.put("respuestas_correctas", correctas);
        content.put("respuestas_incorrectas", incorrectas);
        // fecha and nota are computed here from the current date and the two counts, not supplied
        // by the caller.
        content.put("fecha", DateUtils.obtenerFechaActualParaGrafico());
        content.put("nota", Utils.calcularNota(correctas, incorrectas));

        if((db.insert("historial_" + nomTabla, "_id", content)) == ERROR){
            isResultadoInsertado = false;
        }
        return isResultadoInsertado;
    }

    public static Cursor seleccionarNotas(SQLiteDatabase db, final String nomTabla){
        return db.rawQuery("SELECT respuestas_correctas, respuestas_incorrectas, fecha, nota from historial_" + nomTabla, null);
    }
}

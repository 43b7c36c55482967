/*
 * Shows one stored notification and marks it read in the same visit. onCreate takes the id from
 * the intent and opens a writable database through ExamenDbHelper. It loads the row with
 * NotificacionDao, marks it read only when the row exists, and fills the views. The database is
 * closed at the end of onCreate, so the views use only values already copied into the MensajeDto.
 */
package com.caldelio.examendemanejocostarica.examendemanejosv;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.caldelio.examendemanejocostarica.R;
import com.caldelio.examendemanejocostarica.dao.NotificacionDao;
import com.caldelio.examendemanejocostarica.database.ExamenDbHelper;
import com.caldelio.examendemanejocostarica.dto.MensajeDto;
import com.squareup.picasso.Picasso;

/**
 * Muestra el mensaje guardado cuyo id llega en el extra "idNotificacion" y lo marca como leído,
 * así la bandeja quita su etiqueta de nuevo y el lobby baja su contador.
 */
public class DetalleMensajeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_mensaje);

        // Falls back to -1 when the extra is missing. If no row has the id, seleccionarMensaje
        // returns null, nothing is marked and the layout keeps its default contents.
        int idNotificacion = getIntent().getIntExtra("idNotificacion", -1);
        // Writable rather than readable because marcarLeida updates the row.
        SQLiteDatabase db = new ExamenDbHelper(this).getWritableDatabase();
        NotificacionDao dao = new NotificacionDao();
        MensajeDto mensaje = dao.seleccionarMensaje(idNotificacion, db);
        if (mensaje != null) {
            // The row is updated after it was read, so the DTO being shown still carries activa 1.
            dao.marcarLeida(idNotificacion, db);
            mostrarMensaje(mensaje);
        }
        db.close();
    }

    private void mostrarMensaje(MensajeDto mensaje) {
        ((TextView) findViewById(R.id.tvNombreLugar)).setText(mensaje.getCabecera());
        ((TextView) findViewById(R.id.txtTituloNotificacion)).setText(mensaje.getTitulo());
        ((TextView) findViewById(R.id.txtCuerpoNotificacion)).setText(mensaje.getCuerpo() != null ?
                HtmlCompat.fromHtml(mensaje.getCuerpo(), HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS) : "");
        ((TextView) findViewById(R.id.txtFecha)).setText(mensaje.getFecha());
        // Sin imagen no se deja espacio vacío.
        ImageView imagen = findViewById(R.id.imgNotificacion);
        // trim makes a value of only spaces count as no image, so such a message hides the view
        // exactly as null does.
        if (mensaje.getImagen() != null && !"".equals(mensaje.getImagen().trim())) {
            Picasso.get().load(mensaje.getImagen()).into(imagen);
        } else {
            imagen.setVisibility(View.GONE);
        }
    }
}

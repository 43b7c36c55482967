/*
 * Binds a list of message DTOs to notification cards in a RecyclerView. It keeps the list it is
 * given and reads it on every bind, and the item count comes from the same list. Each bind fills
 * the text fields, renders the body as HTML and loads an optional image through Picasso with a
 * spinner placeholder. It also shows a "new" marker for active messages and sets a card click that
 * opens the detail screen with that notification's id. The holder carries the context and the
 * bound id, so the click handler always uses the item most recently bound to that row.
 */
package com.caldelio.examendemanejocostarica.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.caldelio.examendemanejocostarica.R;
import com.caldelio.examendemanejocostarica.dto.MensajeDto;
import com.caldelio.examendemanejocostarica.examendemanejosv.DetalleMensajeActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NotificacionesAdapter extends RecyclerView.Adapter<NotificacionesAdapter.NotificacionViewHolder> {
    private List<MensajeDto> items;

    public NotificacionesAdapter(List<MensajeDto> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public NotificacionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notificacion, viewGroup, false);
        return new NotificacionViewHolder(v, viewGroup.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull NotificacionViewHolder holder, final int position) {
        // The id is stored on the holder so the click listener reads the current item's id even
        // after the row is recycled.
        holder.idNotificacion = items.get(position).getIdNotificacion();
        // The header is upper-cased for display and is expected to be non-null here.
        holder.nombreLugar.setText(items.get(position).getCabecera().toUpperCase());
        holder.titulo.setText(items.get(position).getTitulo());
        if (items.get(position).getCuerpo() != null && items.get(position).getCuerpo().length() >= 65) {
            // The fromHtml overload that takes a flags argument needs API 24 (N); older devices
            // use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.cuerpo.setText(Html.fromHtml(items.get(position).getCuerpo(), Html.FROM_HTML_OPTION_USE_CSS_COLORS));
            } else
                holder.cuerpo.setText(Html.fromHtml(items.get(position).getCuerpo()));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.cuerpo.setText(Html.fromHtml(items.get(position).getCuerpo(), Html.FROM_HTML_OPTION_USE_CSS_COLORS));
            } else
                holder.cuerpo.setText(Html.fromHtml(items.get(position).getCuerpo()));
        }
        // An image is loaded only when the URL is non-null and non-blank after trimming; for
        // example, "  " hides the image view.
        if (items.get(position).getImagen() != null && !"".equals(items.get(position).getImagen().trim())) {
            // A new spinner is built for each bind, with stroke width 5 and center radius 30, and
            // is shown until Picasso delivers the image.
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(holder.contexto);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            circularProgressDrawable.start();
            Picasso.get()
                    .load(items.get(position).getImagen())
                    .placeholder(circularProgressDrawable)
                    .priority(Picasso.Priority.HIGH)
                    .into(holder.imagen, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.imagen.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.imagen.setVisibility(View.VISIBLE);
                        }
                    });

        } else {
            // GONE is set explicitly so a recycled row that previously showed an image does not
            // keep it or reserve space for it.
            holder.imagen.setVisibility(View.GONE);
        }

        // Only activa equal to 1 shows the "new" marker; any other value hides it.
        holder.tvMensajeNuevo.setVisibility(items.get(position).getActiva() == 1 ? View.VISIBLE : View.GONE);
        holder.botonVer.setText(items.get(position).getBotonVer());
        holder.fecha.setText(items.get(position).getFecha());

        // The listener is replaced on every bind, so each row opens the message it currently
        // shows.
        holder.cardMensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(holder.contexto, DetalleMensajeActivity.class);
                // The detail screen receives the notification id under the key "idNotificacion".
                intent.putExtra("idNotificacion", holder.idNotificacion);
                holder.contexto.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class NotificacionViewHolder extends RecyclerView.ViewHolder {
        private TextView fecha, nombreLugar, titulo, cuerpo, botonVer, tvMensajeNuevo;
        public ImageView imagen;
        public int idNotificacion;
        private LinearLayout cardMensaje;
        private Context contexto;

        /**
         * The context is kept so the spinner can be built and the detail activity started from
         * inside bind.
         */
        public NotificacionViewHolder(View itemView, Context context) {
            super(itemView);
            fecha = itemView.findViewById(R.id.txtFecha);
            nombreLugar = itemView.findViewById(R.id.tvNombreLugar);
            titulo = itemView.findViewById(R.id.txtTituloNotificacion);
            cuerpo = itemView.findViewById(R.id.txtCuerpoNotificacion);
            imagen = itemView.findViewById(R.id.imgNotificacion);
            botonVer = itemView.findViewById(R.id.txtBotonVer);
            tvMensajeNuevo = itemView.findViewById(R.id.tvMensajeNuevo);
            cardMensaje = itemView.findViewById(R.id.cardMensaje);
            contexto = context;
        }
    }
}

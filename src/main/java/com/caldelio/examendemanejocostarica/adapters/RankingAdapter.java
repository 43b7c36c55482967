/*
 * Binds ranking entries to rows showing position, name, grade, time and a circular profile photo.
 * The adapter registers itself as the click listener on every row view when the row is created.
 * Its onClick forwards to a single external listener, so setOnClickListener works whether it is
 * called before or after rows exist. Any exception while binding is caught and passed to
 * Utils.insertarLogWs as an error entry, leaving the row partly filled instead of failing.
 */
package com.caldelio.examendemanejocostarica.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.caldelio.examendemanejocostarica.R;
import com.caldelio.examendemanejocostarica.dto.LogExamen;
import com.caldelio.examendemanejocostarica.dto.RankingDTO;
import com.caldelio.examendemanejocostarica.utils.CircleTransform;
import com.caldelio.examendemanejocostarica.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.RankingViewHolder> implements View.OnClickListener {

    private View.OnClickListener listener;
    private List<RankingDTO> items;

    public RankingAdapter(List<RankingDTO> items) {
        this.items = items;
    }

    /**
     * Returns the same list instance the adapter reads, not a copy.
     */
    public List<RankingDTO> getItems() {
        return items;
    }

    @NonNull
    @Override
    public RankingViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int position) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking, parent, false);
        // Routing every row through the adapter lets the external listener be swapped at any time
        // without rebinding rows.
        v.setOnClickListener(this);
        return new RankingViewHolder(v, parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull final RankingViewHolder holder, final int position) {
        try {
            holder.txtTiempo.setText(items.get(position).getTiempoTotal());
            holder.txtNota.setText(items.get(position).getNotaTotal());
            holder.txtNombreUser.setText(items.get(position).getNombre());
            // String.valueOf makes setText show the number as text instead of taking it as a
            // string resource id.
            holder.txtPosicion.setText(String.valueOf(items.get(position).getPosicion()));
            // Si la imagen es nula o vacia se pone una por default
            if (items.get(position).getUrlFotoPerfil() != null && !"".equals(items.get(position).getUrlFotoPerfil().trim())) {
                CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(holder.ctx);
                circularProgressDrawable.setStrokeWidth(5f);
                circularProgressDrawable.setCenterRadius(30f);
                circularProgressDrawable.start();
                // The photo is cropped into a circle, and the person icon is used as the error
                // drawable if loading fails.
                Picasso.get()
                        .load(items.get(position).getUrlFotoPerfil())
                        .placeholder(circularProgressDrawable)
                        .error(R.drawable.ic_person_black)
                        .transform(new CircleTransform())
                        .priority(Picasso.Priority.HIGH)
                        .into(holder.imgUsuario, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.imgUsuario.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(Exception ex) {
                                // Sets the person icon again in the callback so a failed load
                                // always ends on the default image.
                                holder.imgUsuario.setImageResource(R.drawable.ic_person_black);
                            }
                        });

            } else {
                // Rows without a photo URL get the default person icon, which also clears a photo
                // left over from a recycled row.
                holder.imgUsuario.setImageResource(R.drawable.ic_person_black);
            }
        } catch (Exception ex) {
            // The context comes from the row's name view, and the exception message is logged with
            // the "error" level.
            Utils.insertarLogWs(new LogExamen(ex.getMessage(), "error"), holder.txtNombreUser.getContext());
        }

    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
        // While no listener is set, row clicks are ignored.
        if (listener != null)
            listener.onClick(view);
    }

    public static class RankingViewHolder extends RecyclerView.ViewHolder {
        TextView txtPosicion, txtNombreUser, txtNota, txtTiempo;
        ImageView imgUsuario;
        Context ctx;

        public RankingViewHolder(View itemView, Context ctx) {
            super(itemView);
            txtPosicion = itemView.findViewById(R.id.txtPosicion);
            imgUsuario = itemView.findViewById(R.id.imgLogoLugar);
            txtNombreUser = itemView.findViewById(R.id.txtNombreUser);
            txtNota = itemView.findViewById(R.id.txtNota);
            txtTiempo = itemView.findViewById(R.id.txtTiempo);
            this.ctx = ctx;
        }
    }
}

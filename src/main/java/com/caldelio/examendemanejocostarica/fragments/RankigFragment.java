/*
 * Fetches the ranking from the web service with a Volley GET request, turns the JSON reply into
 * RankingDTO objects and shows them in a list, with the first three users' photos placed on a
 * podium. The request starts from onCreateView and again each time the error image is tapped; a
 * tap first resets the views to the loading state. A reply whose exito is true fills items, while
 * a false one leaves items empty and may put the server's comentario into the error text. A parse
 * failure or network error shows the error state, and tapping a list row opens that user's
 * profile.
 */
package com.caldelio.examendemanejocostarica.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.caldelio.examendemanejocostarica.R;
import com.caldelio.examendemanejocostarica.adapters.RankingAdapter;
import com.caldelio.examendemanejocostarica.dto.LogExamen;
import com.caldelio.examendemanejocostarica.dto.RankingDTO;
import com.caldelio.examendemanejocostarica.examendemanejosv.PerfilActivity;
import com.caldelio.examendemanejocostarica.utils.CircleTransform;
import com.caldelio.examendemanejocostarica.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*-------------------------------------------------------------------------
 CLASE RankigFragment - Esta clase es la encargada de mostrar un recycler view
 que indica el ranking, el fragment del ranking
 -------------------------------------------------------------------------*/
public class RankigFragment extends Fragment implements View.OnClickListener{

    private RecyclerView recycler;
    private ImageView imgPrimerLugar;
    private ImageView imgSegundoLugar;
    private ImageView imgTercerLugar;
    private ImageView trofeoSegundoLugar;
    private ImageView trofeoTercerLugar;
    private ProgressBar pgRanking;
    private TextView txtCargando;
    private ImageView imgError;
    private TextView txtError;
    private RelativeLayout contenedor;
    /**
     * Replaced with a new list on each reply that parses as JSON; it stays null until the first
     * reply arrives.
     */
    private List<RankingDTO> items;
    private RankingAdapter adapter;
    private RecyclerView.LayoutManager manager;
    /**
     * Sent as the fromActivity extra when a list row opens PerfilActivity.
     */
    public static final String fromActivity = "com.caldelio.examendemanejocostarica.examendemanejosv.Ranking";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_ranking, container, false);

        init(view);
        getRankingFromWS();


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sending the MensajesFragment action here makes any receiver registered for it at that
        // moment reload, such as the one in a resumed MensajesFragment.
        Intent broadcast = new Intent(MensajesFragment.MENSAJE_RECIBIDO);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcast);
    }

    /*-------------------------------------------------------------------------
    @Nombre:init
    @Prametros: View, View actual del fragmento.
    -------------------------------------------------------------------------*/
    public void init(View view){

        pgRanking = view.findViewById(R.id.pbRanking);
        txtCargando = view.findViewById(R.id.txtCargando);
        txtError = view.findViewById(R.id.txtError);
        imgError = view.findViewById(R.id.imgError);

        imgPrimerLugar = view.findViewById(R.id.imgPrimerLugar);
        imgSegundoLugar = view.findViewById(R.id.imgSegundoLugar);
        imgTercerLugar = view.findViewById(R.id.imgTercerLugar);

        recycler = view.findViewById(R.id.listaRanking);
        contenedor = view.findViewById(R.id.contenedorRanking);

        trofeoSegundoLugar = view.findViewById(R.id.trofeoSegundoLugar);
        trofeoTercerLugar = view.findViewById(R.id.trofeoTercerLugar);
        
        // Called last because it needs imgError, which is found above.
        initEvents();
    }
    
    public void initEvents(){
        imgError.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // imgError is the only view given this listener, so every click here is a retry.
        recargar();
    }

    private void recargar(){
        // Reverses what mostrarFallo does: hides the error views and shows the loading ones, then
        // fetches again.
        txtError.setVisibility(View.GONE);
        imgError.setVisibility(View.GONE);

        pgRanking.setVisibility(View.VISIBLE);
        txtCargando.setVisibility(View.VISIBLE);
        getRankingFromWS();
    }
    /*-------------------------------------------------------------------------
    @Nombre:getRankingFromWS
    @Descripcion:Consulta el ranking al web service y muestra el resultado,
    o el fallo si la respuesta no se puede procesar.
    -------------------------------------------------------------------------*/
    private void getRankingFromWS(){
        // Each call creates its own request queue, stopped once the answer arrives so its
        // threads end.
        RequestQueue cola = Volley.newRequestQueue(getContext());
        String url = getString(R.string.BASE_URL)+"ranking.php";

        StringRequest solicitud = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers these callbacks on the main thread, so the views below
                        // can be changed directly.
                        cola.stop();
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            items = new LinkedList<>();
                            // A missing exito key or a body that is not JSON throws, and that ends
                            // in mostrarFallo below.
                            boolean success = jsonObject.getBoolean("exito");

                            if(success){
                                JSONArray array = jsonObject.getJSONArray("objeto");
                                for (int posicion=0; posicion < array.length(); posicion++){
                                    // Each array element is read back as a JSON string and mapped
                                    // by Gson onto the RankingDTO fields.
                                    RankingDTO dto = new Gson().fromJson(array.getString(posicion), RankingDTO.class);
                                    items.add(dto);
                                }
                            }
                            else {
                                // With exito false, items stays empty, so mostrarResultado shows
                                // the error views. When comentario is present and not null, it
                                // replaces the text those views show.
                                if(jsonObject.isNull("comentario")){}
                                else
                                    txtError.setText(jsonObject.getString("comentario"));
                            }

                            // Called inside the try, so an exception while building the podium or
                            // the list also ends in mostrarFallo.
                            mostrarResultado();
                        }
                        catch (Exception error){
                            mostrarFallo();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cola.stop();
                mostrarFallo();
            }
        });

        cola.add(solicitud);
    }

    /*-------------------------------------------------------------------------
     @Nombre:mostrarResultado
     @Descripcion:segun items, llenar el recycler view
     -------------------------------------------------------------------------*/

    private void mostrarResultado() throws Exception{
        pgRanking.setVisibility(View.GONE);
        txtCargando.setVisibility(View.GONE);

        // An empty list, whether from exito false or an empty objeto array, shows the error views
        // instead of the container.
        if (items != null && items.size() > 0) {
            definirPodio(items);
            contenedor.setVisibility(View.VISIBLE);
            recycler.setHasFixedSize(true);
            manager = new LinearLayoutManager(getContext());
            recycler.setLayoutManager(manager);
            cargarRecycler();
        }
        else {
            imgError.setVisibility(View.VISIBLE);
            txtError.setVisibility(View.VISIBLE);
        }
    }


    /*-------------------------------------------------------------------------
     @Nombre:definirPodio
     @Descripcion:crear podiar de ganadores
     -------------------------------------------------------------------------*/
    private void definirPodio(List<RankingDTO> items) throws  Exception{

        // One spinner drawable is the placeholder for all three podium photos while they download.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(imgPrimerLugar.getContext());
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();



        // Only indexes 0 to 2 draw anything, and the loop breaks at index 3. For example, with two
        // users the first and second photos load and the second trophy appears, while the third
        // place stays as the layout left it.
        for (int i = 0; i < items.size(); i++) {
            if(i==0){
                try{
                    // A failed download falls back to ic_person through error(); the catch covers
                    // exceptions thrown while the request is being built.
                    Picasso.get().load(items.get(0).getUrlFotoPerfil()).placeholder(circularProgressDrawable).error(R.drawable.ic_person).transform(new CircleTransform()).priority(Picasso.Priority.HIGH).into(imgPrimerLugar);
                }
                catch (Exception error){
                    imgPrimerLugar.setImageResource(R.drawable.ic_person);

                }
            }
            if(i==1) {
                try{
                    Picasso.get().load(items.get(1).getUrlFotoPerfil()).placeholder(circularProgressDrawable).error(R.drawable.ic_person).transform(new CircleTransform()).priority(Picasso.Priority.HIGH).into(imgSegundoLugar);
                }
                catch (Exception error){
                    imgSegundoLugar.setImageResource(R.drawable.ic_person);
                }
                // The second and third images and trophies become visible only when that place
                // exists in the list.
                trofeoSegundoLugar.setVisibility(View.VISIBLE);
                imgSegundoLugar.setVisibility(View.VISIBLE);
            }
            if(i==2){
                try{
                    Picasso.get().load(items.get(2).getUrlFotoPerfil()).placeholder(circularProgressDrawable).error(R.drawable.ic_person).transform(new CircleTransform()).priority(Picasso.Priority.HIGH).into(imgTercerLugar);

                }
                catch (Exception error){
                    imgTercerLugar.setImageResource(R.drawable.ic_person);
                }
                trofeoTercerLugar.setVisibility(View.VISIBLE);
                imgTercerLugar.setVisibility(View.VISIBLE);
            }
            if (i>2)
                break;
        }
    }

    /*-------------------------------------------------------------------------
     @Nombre:mostrarFallo
     @Descripcion:Mostrar fallo en lugar de items
     -------------------------------------------------------------------------*/
    private void mostrarFallo(){
        pgRanking.setVisibility(View.GONE);
        txtCargando.setVisibility(View.GONE);

        txtError.setVisibility(View.VISIBLE);
        imgError.setVisibility(View.VISIBLE);
    }

    /*------------------------------------------------------------------------------
    ----------------------------------------RECYCLER--------------------------------
    ------------------------------------------------------------------------------*/

    private void cargarRecycler() {

        // A new adapter is built for each successful reply, so the click listener reads from the
        // current list.
        adapter = new RankingAdapter(items);
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the tapped row view back to its adapter position to pick the matching
                // RankingDTO.
                int pos = recycler.getChildAdapterPosition(v);
                RankingDTO item = adapter.getItems().get(pos);
                Intent intento = new Intent(getContext(), PerfilActivity.class);
                intento.putExtra("fromActivity", fromActivity);
                // The whole RankingDTO is sent under the userId key, not just an id.
                intento.putExtra("userId", item);
                startActivity(intento);
                // Runs after startActivity and logs the item's toString text at info level.
                Utils.insertarLogWs(new LogExamen("Se dio click a usuario: "+item.toString(), "info"), getContext());
            }
        });

        recycler.setAdapter(adapter);
    }
    /*-------------------------------------------END DE RECYCLER VIEW---------------------------------*/

}

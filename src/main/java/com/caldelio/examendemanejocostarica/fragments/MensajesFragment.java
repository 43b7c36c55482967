/*
 * Shows the stored notification messages in a swipe-to-refresh list, loading them off the main
 * thread with the CargarNotificaciones task and switching between the list, an empty-inbox view
 * and a loading indicator. Each load first cancels the app's shown notifications, then reads the
 * messages through NotificacionDao into the shared items field. Swiping a row, or pressing the
 * delete button, asks for confirmation before deleting through the DAO, updating the list and
 * broadcasting MENSAJE_RECIBIDO. While the fragment is resumed, a local broadcast receiver reloads
 * the list when that action arrives, unless a pull-to-refresh is already running.
 */
package com.caldelio.examendemanejocostarica.fragments;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.caldelio.examendemanejocostarica.R;
import com.caldelio.examendemanejocostarica.adapters.NotificacionesAdapter;
import com.caldelio.examendemanejocostarica.dao.NotificacionDao;
import com.caldelio.examendemanejocostarica.database.ExamenDbHelper;
import com.caldelio.examendemanejocostarica.dto.MensajeDto;

import java.util.List;

public class MensajesFragment extends Fragment {

    private LinearLayout bandejaVacia;
    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager manager;
    private ProgressBar progressBar;
    private TextView txtCargando;
    /**
     * Set by each load on the background thread and returned to onPostExecute, which builds the
     * adapter from that same list; the delete dialogs then edit it. It is null before the first
     * load and after a database error.
     */
    private List<MensajeDto> items;
    /**
     * Shared by the load task and both delete dialogs. Each one reassigns it before use, and only
     * the task closes it.
     */
    SQLiteDatabase db;
    ExamenDbHelper dbHelper;
    /**
     * Local broadcast action that triggers a reload here. RankigFragment.onResume also sends it,
     * so changing it affects both fragments.
     */
    public static final String MENSAJE_RECIBIDO = "NEW_NOTIFICATION";
    private SwipeRefreshLayout refrescar;
    private BroadcastReceiver broadcastReceiver;
    private ImageButton btnBorrar;

    /*-------------------------------------------------------------------------
    @Nombre:onCreateView
    -------------------------------------------------------------------------*/
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.activity_mensajes, container,false);

        init(view);
        initEvents();

        // Both stay hidden until the first load decides between the empty view and the list.
        bandejaVacia.setVisibility(View.GONE);
        btnBorrar.setVisibility(View.GONE);
        // Created after initEvents, which works because the listeners only touch dbHelper when
        // they fire, after this method returns.
        dbHelper = new ExamenDbHelper(getContext());

        return  view;
    }

    /*-------------------------------------------------------------------------
     @Nombre:init
     @Prametros view con todos los atributos.
     -------------------------------------------------------------------------*/
    private void init(View view){
        bandejaVacia = view.findViewById(R.id.bandejaVacia);
        recycler = view.findViewById(R.id.listaMensajes);
        progressBar = view.findViewById(R.id.pbMensajes);
        txtCargando = view.findViewById(R.id.txtCargando);
        refrescar = view.findViewById(R.id.refrescar);
        btnBorrar = view.findViewById(R.id.btnBorraMensaje);
    }

    /*-------------------------------------------------------------------------
     @Nombre:initEvents
     -------------------------------------------------------------------------*/
    private void initEvents(){
        refrescar.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new CargarNotificaciones().execute();
            }
        });

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Skips the reload while a pull-to-refresh is running, so a broadcast during a
                // swipe-refresh does not start a second task.
                if(intent.getAction().equals(MENSAJE_RECIBIDO))
                    if (!refrescar.isRefreshing())
                        new CargarNotificaciones().execute();
            }
        };

        btnBorrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getContext())
                            .setCancelable(false)
                            .setMessage(getResources().getString(R.string.borrar_mensajes))
                            .setTitle(getResources().getString(R.string.borrar_todos_titulo))
                            .setPositiveButton(getResources().getString(R.string.borrar_aceptar), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Passes null instead of an id, then clears the in-memory list
                                    // so the rows disappear without waiting for a reload.
                                    db = dbHelper.getReadableDatabase();
                                    new NotificacionDao().eliminarNotificacion(null, db);
                                    items.clear();
                                    adapter.notifyDataSetChanged();
                                    // The list was just cleared, so this branch runs each time: it
                                    // notifies receivers and reloads, which shows the empty-inbox
                                    // view and hides this button.
                                    if (items.size() == 0) {
                                        Intent broadcast = new Intent(MENSAJE_RECIBIDO);
                                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcast);
                                        new CargarNotificaciones().execute();
                                    }
                                }
                            }).setNegativeButton(getResources().getString(R.string.borrar_cancelar), null);
                    alert.show();
                } catch (SQLiteException e) {
                }
            }
        });

        // Drag flags are 0, so rows cannot be reordered; a left or right swipe opens the delete
        // confirmation.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Captured before the dialog opens, because the dialog callbacks run later and
                // reuse this position and id.
                int position = viewHolder.getAdapterPosition();
                int idNotificacion = ((NotificacionesAdapter.NotificacionViewHolder) viewHolder).idNotificacion;
                try {

                    MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getContext())
                        .setCancelable(false)
                        .setMessage(getResources().getString(R.string.borrar_mensaje))
                        .setTitle(getResources().getString(R.string.borrar_titulo))
                        .setPositiveButton(getResources().getString(R.string.borrar_aceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                db = dbHelper.getReadableDatabase();
                                new NotificacionDao().eliminarNotificacion(idNotificacion, db);
                                items.remove(position);
                                adapter.notifyItemRemoved(position);
                                // Removing the last row triggers a reload so onPostExecute can
                                // switch to the empty-inbox view.
                                if (items.size() == 0) {
                                    new CargarNotificaciones().execute();
                                }

                                Intent broadcast = new Intent(MENSAJE_RECIBIDO);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcast);
                            }
                        }).setNegativeButton(getResources().getString(R.string.borrar_cancelar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The swiped row has already slid off screen; reporting a change
                                // makes the adapter rebind it so it moves back into place.
                                adapter.notifyItemChanged(position);
                            }
                        });
                    alert.show();
                } catch (SQLiteException e) {
                }

            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);

        itemTouchHelper.attachToRecyclerView(recycler);
    }



    //MANEJO DE BROADCAST
    @Override
    public void onResume() {
        super.onResume();
        // Loads on each resume, then registers the receiver and broadcasts the action. That
        // broadcast also reaches this fragment's own receiver, which starts another load if no
        // pull-to-refresh is running.
        new CargarNotificaciones().execute();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter(MENSAJE_RECIBIDO));
        Intent broadcast = new Intent(MENSAJE_RECIBIDO);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcast);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here means broadcasts sent while the fragment is paused do not reload it.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }

    /*-------------------------------------------------------------------------
      CLASE DE ASYNCTASK
     -------------------------------------------------------------------------*/
    private class CargarNotificaciones extends AsyncTask<Void, Void, List<MensajeDto>>{

        @Override
        protected List<MensajeDto> doInBackground(Void... params) {

            try {
                // Opening the inbox dismisses every notification this app shows. Any failure here,
                // such as getActivity() returning null after the fragment detaches, is ignored so
                // the load still runs.
                NotificationManager notificationManager =  (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }
            catch (Exception error){}


            //Manejo de Base de Datos.
            try
            {
                // A SQLiteException makes the result null, and onPostExecute shows that the same
                // way as an empty inbox.
                db = dbHelper.getReadableDatabase();
                items = new NotificacionDao().seleccionarMensajes(db);

            }
            catch (SQLiteException error)
            {
                items = null;
            }
            finally {
                try{
                    // The database is closed after each load, so the delete dialogs reopen it
                    // through dbHelper before every delete.
                    if(db!=null)
                        db.close();
                }
                catch (Exception error){}
            }

            return items;
        }

        @Override
        protected void onPostExecute(List<MensajeDto> mensajes) {
            progressBar.setVisibility(View.GONE);
            txtCargando.setVisibility(View.GONE);
            // For example, three messages show the list and the delete button, while null or an
            // empty list shows the empty-inbox view instead.
            if (mensajes != null && mensajes.size() > 0) {
                bandejaVacia.setVisibility(View.GONE);
                recycler.setVisibility(View.VISIBLE);
                btnBorrar.setVisibility(View.VISIBLE);

                recycler.setHasFixedSize(true);
                manager = new LinearLayoutManager(getContext());

                recycler.setLayoutManager(manager);
                // A new adapter and layout manager are set on every load, replacing the previous
                // ones.
                adapter = new NotificacionesAdapter(mensajes);
                recycler.setAdapter(adapter);
            }
            else {
                recycler.setVisibility(View.GONE);
                bandejaVacia.setVisibility(View.VISIBLE);
                btnBorrar.setVisibility(View.GONE);

            }

            // Stops the pull-to-refresh spinner in every outcome, which also lets the broadcast
            // receiver start loads again.
            refrescar.setRefreshing(false);

        }
    }
}

/*
 * Hosts the main screen, where a bottom navigation bar swaps one of four fragments into a single
 * container and the home fragment is shown on a fresh launch. While the activity is in the
 * foreground it listens for local "NEW_NOTIFICATION" broadcasts. Each broadcast starts a
 * background task that counts active notifications in the local database, then updates the
 * notifications tab's icon and badge on the main thread. The receiver is created in init,
 * registered in onResume and unregistered in onPause, so init must run before the first resume.
 * Pressing back asks for confirmation and logs the exit before finishing.
 */
package com.caldelio.examendemanejocostarica;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.caldelio.examendemanejocostarica.dao.NotificacionDao;
import com.caldelio.examendemanejocostarica.database.ExamenDbHelper;
import com.caldelio.examendemanejocostarica.dto.LogExamen;
import com.caldelio.examendemanejocostarica.fragments.HomeFragment;
import com.caldelio.examendemanejocostarica.fragments.MensajesFragment;
import com.caldelio.examendemanejocostarica.fragments.RankigFragment;
import com.caldelio.examendemanejocostarica.fragments.ResultadosFragment;
import com.caldelio.examendemanejocostarica.utils.Utils;

public class LobbyActivity extends AppCompatActivity {
    /**
     * Assigned by the counting task each time it runs, then passed to the DAO.
     */
    SQLiteDatabase db;
    ExamenDbHelper dbHelper;
    Menu menu;
    ImageView imgMensaje;
    BottomNavigationView navView;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Each tap replaces the container's fragment with a new instance; returning true marks the
     * tapped item as selected, while an unknown id returns false and leaves the selection
     * unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_contenedor,
                            new HomeFragment()).commit();
                    return true;
                case R.id.navigation_resultados:
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_contenedor,
                            new ResultadosFragment()).commit();
                    return true;
                case R.id.navigation_notificaciones:
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_contenedor,
                            new MensajesFragment()).commit();
                    // Only the notifications tab writes a log entry when opened.
                    Utils.insertarLogWs(new LogExamen("Ingreso a Notificaciones", "info"), getApplicationContext());
                    return true;
                case R.id.navigation_ranking:
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_contenedor,
                            new RankigFragment()).commit();
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lobby);

        // setNavigationBarColor exists only from API 21 (Lollipop), so older devices keep the
        // default bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimario));

        // The helper must exist before any broadcast can trigger a count, because the counting
        // task reads it.
        dbHelper = new ExamenDbHelper(this);

        init();

        // On recreation the fragment manager restores the previous fragment, so adding home again
        // would replace what the user had open.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_contenedor,
                    new HomeFragment()).commit();

    }

    private void init() {
        imgMensaje = findViewById(R.id.imgMensaje);
        navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        menu = navView.getMenu();

        // To listen for a callback from the BroadcastReceiver, define the new BroadcastReceiver:
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new ContadorNotificacionesActivas().execute();
            }
        };

    }

    @Override
    public void onBackPressed() {
        // The negative button has no listener, so choosing it just dismisses the dialog.
        new MaterialAlertDialogBuilder(this)
                .setTitle(getResources().getString(R.string.cerrar_app))
                .setPositiveButton(getResources().getString(R.string.on_back_pressed_si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The exit is logged before finish, while the context is still valid.
                        Utils.insertarLogWs(new LogExamen("Se ha salido de la aplicacion", "end"), getBaseContext());
                        LobbyActivity.this.finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.on_back_pressed_no), null).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only broadcasts whose action is exactly "NEW_NOTIFICATION" reach the receiver.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(broadcastReceiver, new IntentFilter("NEW_NOTIFICATION"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Counts active notifications off the main thread and applies the result to the bottom
     * navigation views in onPostExecute, which runs on the main thread.
     */
    private class ContadorNotificacionesActivas extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                db = dbHelper.getReadableDatabase();
            } catch (SQLiteException e) {
            }
            NotificacionDao dao = new NotificacionDao();
            return dao.contarActivas(db);
        }

        @Override
        protected void onPostExecute(Integer count) {
            // For example, a count of 3 switches to the active icon and shows a badge of 3, while
            // a count of 0 restores the outline icon and removes the badge.
            if (count > 0) {
                MenuItem item = menu.findItem(R.id.navigation_notificaciones);
                item.setIcon(R.drawable.ic_notification_active);
                navView.getOrCreateBadge(R.id.navigation_notificaciones).setNumber(count);
                // Raises the badge's character limit to 20 so larger counts are shown rather than
                // shortened.
                navView.getBadge(R.id.navigation_notificaciones).setMaxCharacterCount(20);
            } else {
                menu.findItem(R.id.navigation_notificaciones).setIcon(R.drawable.ic_notifications_none_24dp);
                navView.removeBadge(R.id.navigation_notificaciones);
            }
        }
    }
}

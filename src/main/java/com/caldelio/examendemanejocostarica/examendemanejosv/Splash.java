/*
 * Startup screen that registers the device for push messages, starts the ads SDK, logs the launch
 * and checks that the local database can be opened before moving on. onStart requests the Firebase
 * token, which an async callback stores in ExamenSingleton, subscribes to two topics and
 * initializes MobileAds. It then runs CrearBase, which opens the database for writing in the
 * background. On success it opens LobbyActivity and finishes; on failure it logs, shows a toast
 * and finishes.
 */
package com.caldelio.examendemanejocostarica.examendemanejosv;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.caldelio.examendemanejocostarica.BuildConfig;
import com.caldelio.examendemanejocostarica.LobbyActivity;
import com.caldelio.examendemanejocostarica.R;
import com.caldelio.examendemanejocostarica.database.ExamenDbHelper;
import com.caldelio.examendemanejocostarica.dto.LogExamen;
import com.caldelio.examendemanejocostarica.init.ExamenSingleton;
import com.caldelio.examendemanejocostarica.utils.Utils;

public class Splash extends AppCompatActivity {

    ExamenDbHelper dbHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.init();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Fetched before the listener is registered so the callback, which runs later, can store
        // the token in it.
        ExamenSingleton singleton = ExamenSingleton.getSingleton();
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // On failure the error is logged and the singleton's token is left
                            // unchanged.
                            if (!task.isSuccessful()) {
                                Utils.insertarLogWs(new LogExamen("Error al obtener token: "+task.getException(), "error"), getBaseContext());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();
                            singleton.setTokenFireBase(token);
                        }
                    });
            FirebaseMessaging.getInstance().subscribeToTopic(getBaseContext().getString(R.string.BASE_TOPIC));
            // The app version is a topic too, subscribed alongside the one from resources.
            FirebaseMessaging.getInstance().subscribeToTopic(BuildConfig.VERSION_NAME);
            // The empty callback means the ads initialization result is not checked here.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
        }
        catch (Exception excep){
            // Catches only exceptions thrown while making these calls. A failed token request is
            // reported through the callback above instead.
            Utils.insertarLogWs(new LogExamen("Error al obtener token: "+excep.getMessage(), "error"), getBaseContext());
        }

        // onStart can run again when the screen returns. Each CrearBase checks its own local
        // database, so a check that is still running is not touched.
        new CrearBase().execute();

        // Logged on every onStart, including each return to this screen.
        Utils.insertarLogWs(new LogExamen("Aplicacion iniciada", "start"), getBaseContext());

    }

    private void init(){

    }

    /**
     * Returns true without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning false reports that no item was handled here.
        return false;
    }

    /**
     * Opening the database for writing forces the helper to create or upgrade it. Success means a
     * database object was returned; it is closed at once because only the check is needed.
     */
    private class CrearBase extends AsyncTask<Void, Void, Boolean>{

        @Override
        protected Boolean doInBackground(Void... parametros) {

            dbHelper = new ExamenDbHelper(Splash.this);
            SQLiteDatabase db = null;

            try{
                // An SQLiteException leaves db null, which makes the task report failure.
                db = dbHelper.getWritableDatabase();
            }catch (SQLiteException ex){

            }
            if(db!=null){
                db.close();
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean exito) {
            // A check left from an earlier start finds the screen already closed by the one that
            // ended first, so the lobby opens only once.
            if (isFinishing()) return;
            // The Boolean result is compared with true autoboxed to Boolean.TRUE.
            if (exito.equals(true)){

                Intent intent = new Intent(Splash.this, LobbyActivity.class);
                startActivity(intent);
                finish();

            }else {
                Utils.insertarLogWs(new LogExamen("No ha sido posible crear la base de datos","error"), getBaseContext());
                Toast.makeText(getBaseContext(), "Algo salió mal! " +
                        "parece que hasta aquí hay tráfico!!" +
                        " Por favor intente borrando los datos de la aplicación", Toast.LENGTH_LONG).show();
                // The screen closes right after the toast is shown, so the app does not continue
                // without a database.
                finish();
            }


        }


    }


}

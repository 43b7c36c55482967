/*
 * Runs one multiple-choice driving test on screen. On creation it opens the database, picks a
 * question list and a question count from the test type passed in the intent, and shows questions
 * one at a time. Tapping an option only selects it; the floating button then alternates between
 * grading the selection and moving on, driven by the preguntaContestada flag and the shared
 * counters. After the last question an interstitial ad is shown if one has loaded, and
 * finalizarPrueba runs either directly or from the ad's callbacks. It stores the score in the
 * background, may post it to a server, then opens the results screen.
 */
package com.caldelio.examendemanejocostarica.examendemanejosv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.caldelio.examendemanejocostarica.R;
import com.caldelio.examendemanejocostarica.dao.PreguntaDao;
import com.caldelio.examendemanejocostarica.dao.RendimientoDao;
import com.caldelio.examendemanejocostarica.database.ExamenDbHelper;
import com.caldelio.examendemanejocostarica.dto.Pregunta;
import com.caldelio.examendemanejocostarica.fragments.HomeFragment;
import com.caldelio.examendemanejocostarica.fragments.HomeFragment.TIPO_PRUEBA;
import com.caldelio.examendemanejocostarica.utils.DateUtils;
import com.caldelio.examendemanejocostarica.utils.ParametrosGenerales;
import com.caldelio.examendemanejocostarica.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One activity serves every test type. The types differ only in the question list, the
 * MAX_PREGUNTAS count and the label stored with the result, each chosen by a switch over
 * tipoExamen.
 */
public class PruebaLibre extends AppCompatActivity {

    AssetManager am;
    /**
     * Filled once by cargarPreguntas. siguientePregunta reads index cont and grading reads index
     * cont-1, so the list must hold at least MAX_PREGUNTAS entries or get throws
     * IndexOutOfBoundsException.
     */
    ArrayList<Pregunta> listaPreguntas;
    /**
     * Opened in onCreate and used both to load questions and to insert the result. It is closed
     * only on the successful path of finalizarPrueba; the helper itself is closed in onDestroy.
     */
    SQLiteDatabase db;
    ExamenDbHelper dbHelper;
    ProgressBar barraProgreso;
    LinearLayout btnOpcionA, btnOpcionB, btnOpcionC, btnOpcionD, layoutNext;
    TextView txtPregunta, txtOpcionA, txtOpcionB, txtOpcionC, txtOpcionD;
    ImageView imgPregunta;
    Vibrator vibrador;
    CardView contenedorPreguntaC, contenedorPreguntaD;
    /**
     * Number of questions shown so far, which is also the progress bar value. Showing index 0
     * leaves cont at 1, so the first grading reads listaPreguntas.get(0).
     */
    int cont = 0;
    /**
     * Each graded question adds exactly one to either this counter or respuestasIncorrectas,
     * because grading sets preguntaContestada and the next tap advances instead of grading again.
     */
    int respuestasCorrectas = 0;
    int respuestasIncorrectas = 0;
    /**
     * Set by cargarPreguntas from the per-type constant; it is both the progress bar maximum and
     * the point where the test ends.
     */
    int MAX_PREGUNTAS;
    /**
     * Both timestamps come from SystemClock.elapsedRealtime in milliseconds, so their difference
     * is unaffected by wall-clock changes. tiempoFin is set only when the test is finished.
     */
    long tiempoInicio;
    long tiempoFin;
    /**
     * False while the user is choosing an option, and true once the current question has been
     * graded. The floating button reads it to decide whether to grade or advance.
     */
    boolean preguntaContestada;
    FloatingActionButton fab;
    LinearLayout contenedorImagen;
    /**
     * Read from the "TipoExamen" intent extra. It must be present: switching on a null enum throws
     * NullPointerException in cargarPreguntas.
     */
    TIPO_PRUEBA tipoExamen = null;
    SharedPreferences pref;
    ProgressDialog progress;
    /**
     * Non-null only between a successful load and the moment the ad is shown, so a shown ad is
     * never shown twice.
     */
    private InterstitialAd mInterstitialAd;
    AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setNavigationBarColor exists only from API level 21, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimario));
        }
        setContentView(R.layout.activity_prueba_libre);
        // Taken before the questions are loaded, so the measured time includes loading.
        tiempoInicio = SystemClock.elapsedRealtime();
        tipoExamen = (HomeFragment.TIPO_PRUEBA) getIntent().getSerializableExtra("TipoExamen");
        preguntaContestada = false;
        // init must run before definirEventoBotones, because registering the listeners
        // dereferences the view fields that init assigns.
        init();
        definirEventoBotones();

        //inicia la base de datos
        dbHelper = new ExamenDbHelper(getBaseContext());
        try {
            // getWritableDatabase throws SQLiteException when the database cannot be opened or
            // created.
            db = dbHelper.getWritableDatabase();

        } catch (SQLiteException e){
           // If the database cannot be opened, the user is told and the activity closes when the
           // dialog is accepted. Nothing else is loaded, since there are no questions to show.
           new MaterialAlertDialogBuilder(this)
                    .setMessage(getResources().getString(R.string.error_cargar_prueba_libre))
                    .setTitle(getResources().getText(R.string.error))
                    .setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
            Log.e("ERROR:", "Ha ocurrido un error inesperado");
            return;
        }
        // The asset manager must be set before cargarPreguntas, because siguientePregunta uses it
        // to open the first question's image.
        am = getAssets();

        //Carga de preguntas
        cargarPreguntas();

        //Declaración de publicindad como Banner
        mAdView = findViewById(R.id.adViewtest);
        // The same request object is used for the banner and for loading the interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Declaración de la publicidad al final de la prueba tipo intersticial
        inicializarAds(adRequest);

    }

    private void inicializarAds(AdRequest adRequest) {
        // Loading is asynchronous and only fills mInterstitialAd from the callback. If the user
        // reaches the end before it loads, the end-of-test tap skips the ad.
        InterstitialAd.load(this,getResources().getString(R.string.instersitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i("Carga", "onAdLoaded");
                        // The callback is set as soon as the ad loads, so dismissing the ad and
                        // failing to show it both lead to finalizarPrueba. The result is stored
                        // only after the ad is gone.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.d("TAG", "The ad failed to show.");
                                finalizarPrueba();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                finalizarPrueba();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("Carga Fallida", loadAdError.getMessage());
                        // With the reference left null, the final tap goes straight to
                        // finalizarPrueba.
                        mInterstitialAd = null;
                    }
                });
    }


    // Called when returning to the activity
    @Override
    protected void onResume() {
        super.onResume();
        // mAdView is still null when onCreate returned early after a database error, so the
        // lifecycle calls check for it.
        if (mAdView != null) mAdView.resume();
    }

    // Called when leaving the activity
    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null) mAdView.pause();
    }

    // Called when the activity is no longer visible
    @Override
    protected void onStop() {
        super.onStop();
    }

    // Called when the activity is closed, whether the test ended or was left
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dbHelper is created before the database is opened, so it is non-null here even when
        // opening failed.
        dbHelper.close();
    }

    /**
     * Registers eight selection listeners, one on each option row and one on each option's text,
     * plus the grading/advance listener on the floating button. Each selection tap shows the
     * button and, while the question is ungraded, selects exactly one row. Grading later reads
     * that choice back through isSelected.
     */
    private void definirEventoBotones() {
        btnOpcionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // desplegando el botón
                fab.show();
                // After grading the selection is frozen, so the colored answer cannot be moved to
                // another row.
                if (!preguntaContestada){
                    btnOpcionA.setSelected(true);
                    btnOpcionB.setSelected(false);
                    btnOpcionC.setSelected(false);
                    btnOpcionD.setSelected(false);
                }
            }
        });
        txtOpcionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // desplegando el botón
                fab.show();
                if (!preguntaContestada){
                    btnOpcionA.setSelected(true);
                    btnOpcionB.setSelected(false);
                    btnOpcionC.setSelected(false);
                    btnOpcionD.setSelected(false);
                }
            }
        });
        btnOpcionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // desplegando el botón
                fab.show();
                if (!preguntaContestada){
                    btnOpcionA.setSelected(false);
                    btnOpcionB.setSelected(true);
                    btnOpcionC.setSelected(false);
                    btnOpcionD.setSelected(false);
                }
            }
        });
        txtOpcionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // desplegando el botón
                fab.show();
                if (!preguntaContestada){
                    btnOpcionA.setSelected(false);
                    btnOpcionB.setSelected(true);
                    btnOpcionC.setSelected(false);
                    btnOpcionD.setSelected(false);
                }
            }
        });
        btnOpcionC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // desplegando el botón
                fab.show();
                if (!preguntaContestada) {
                    btnOpcionA.setSelected(false);
                    btnOpcionB.setSelected(false);
                    btnOpcionC.setSelected(true);
                    btnOpcionD.setSelected(false);
                }
            }
        });
        txtOpcionC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // desplegando el botón
                fab.show();
                if (!preguntaContestada) {
                    btnOpcionA.setSelected(false);
                    btnOpcionB.setSelected(false);
                    btnOpcionC.setSelected(true);
                    btnOpcionD.setSelected(false);
                }
            }
        });
        btnOpcionD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // desplegando el botón
                fab.show();
                if (!preguntaContestada){
                    btnOpcionA.setSelected(false);
                    btnOpcionB.setSelected(false);
                    btnOpcionC.setSelected(false);
                    btnOpcionD.setSelected(true);
                }
            }
        });
        txtOpcionD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // desplegando el botón
                fab.show();
                if (!preguntaContestada){
                    btnOpcionA.setSelected(false);
                    btnOpcionB.setSelected(false);
                    btnOpcionC.setSelected(false);
                    btnOpcionD.setSelected(true);
                }
            }
        });

        /*cuando se le da click al botón continuar*/
        fab.setOnClickListener(new View.OnClickListener() {
            // The tap has two modes. Before grading it checks the selected row against the
            // question and colors it. After grading it clears the rows and either shows the next
            // question or ends the test.
            @Override
            public void onClick(View v) {
                //Cambia el ícono del botón y evalúa la respuesta seleccionada
                if (!preguntaContestada){
                    // Hiding and showing again around the icon change animates the swap to the
                    // arrow, which means the next tap advances.
                    fab.hide();
                    fab.setImageResource(R.drawable.ic_arrow_right_bold_white_36dp);
                    fab.show();
                    // cont was already advanced when this question was shown. With the first
                    // question on screen cont is 1, so index 0 is graded.
                    Pregunta pregunta = listaPreguntas.get(cont-1);
                    if (btnOpcionA.isSelected()){
                        // Rows A–D correspond to answer numbers 1–4 returned by getRespCorrecta.
                        // For example, a stored 2 makes only row B count as correct.
                        if (1 == pregunta.getRespCorrecta()) {
                            btnOpcionA.setBackgroundResource(R.drawable.btn_correcto);
                            respuestasCorrectas++;
                            preguntaContestada = true;
                        } else {
                            btnOpcionA.setBackgroundResource(R.drawable.btn_incorrecto);
                            respuestasIncorrectas++;
                            preguntaContestada = true;
                            // The "vibrar" preference is treated as on when it has never been set;
                            // the vibration lasts 300 ms.
                            if (pref.getBoolean("vibrar", true))
                                vibrador.vibrate(300);
                            // After a wrong answer the correct row is colored too, so the user
                            // sees both rows.
                            marcarRespuestaCorrecta(pregunta);
                        }
                    } else if (btnOpcionB.isSelected()) {
                        if (2 == pregunta.getRespCorrecta()) {
                            btnOpcionB.setBackgroundResource(R.drawable.btn_correcto);
                            respuestasCorrectas++;
                            preguntaContestada = true;
                        } else {
                            btnOpcionB.setBackgroundResource(R.drawable.btn_incorrecto);
                            respuestasIncorrectas++;
                            preguntaContestada = true;
                            if (pref.getBoolean("vibrar", true))
                                vibrador.vibrate(300);
                            marcarRespuestaCorrecta(pregunta);
                        }
                    } else if (btnOpcionC.isSelected()) {
                        if (3 == pregunta.getRespCorrecta()) {
                            btnOpcionC.setBackgroundResource(R.drawable.btn_correcto);
                            respuestasCorrectas++;
                            preguntaContestada = true;
                        } else {
                            btnOpcionC.setBackgroundResource(R.drawable.btn_incorrecto);
                            respuestasIncorrectas++;
                            preguntaContestada = true;
                            if (pref.getBoolean("vibrar", true))
                                vibrador.vibrate(300);
                            marcarRespuestaCorrecta(pregunta);
                        }
                    } else if (btnOpcionD.isSelected()) {
                        if (4 == pregunta.getRespCorrecta()) {
                            btnOpcionD.setBackgroundResource(R.drawable.btn_correcto);
                            respuestasCorrectas++;
                            preguntaContestada = true;
                        } else {
                            btnOpcionD.setBackgroundResource(R.drawable.btn_incorrecto);
                            respuestasIncorrectas++;
                            preguntaContestada = true;
                            if (pref.getBoolean("vibrar", true))
                                vibrador.vibrate(300);
                            marcarRespuestaCorrecta(pregunta);
                        }
                    } else {
                        // With nothing selected the flag stays false, so the next tap on the
                        // button grades again once a row is chosen.
                        fab.hide();
                        Toast.makeText(getBaseContext(), getResources().getText(R.string.debe_seleccionar_respuesta), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Selection and backgrounds are reset before the next question is drawn, so no
                    // color carries over.
                    preguntaContestada = false;
                    btnOpcionA.setSelected(false);
                    btnOpcionB.setSelected(false);
                    btnOpcionC.setSelected(false);
                    btnOpcionD.setSelected(false);
                    btnOpcionA.setBackgroundResource(R.drawable.btn_prueba);
                    btnOpcionB.setBackgroundResource(R.drawable.btn_prueba);
                    btnOpcionC.setBackgroundResource(R.drawable.btn_prueba);
                    btnOpcionD.setBackgroundResource(R.drawable.btn_prueba);
                    // The test ends once cont reaches MAX_PREGUNTAS. With 40 questions, after the
                    // 40th is shown cont is 40, the check fails and the test ends; at 39 the next
                    // question is shown.
                    if (cont < MAX_PREGUNTAS) {
                        siguientePregunta();
                    } else {
                        //Se llama anuncio intersticial
                        if (mInterstitialAd != null) {
                            // finalizarPrueba is not called here; it runs from the ad's dismissed
                            // or failed-to-show callback.
                            mInterstitialAd.show(PruebaLibre.this);
                        } else {
                            Log.d("Mensaje:", "The interstitial wasn't loaded yet.");
                            finalizarPrueba();
                        }
                    }
                }
            }
        });
    }

    /**
     * Freezes the end time and shows a non-cancelable progress dialog. It may start the score
     * upload, all on the main thread in onPreExecute. The database insert runs in doInBackground,
     * and onPostExecute either opens the results screen or returns control to the finished
     * question.
     */
    private void finalizarPrueba() {
        new AsyncTask<Void,Integer,Boolean>(){
            @Override
            protected void onPreExecute() {
                // Must be set before subirNotasUsuario, whose request parameters compute the time
                // from tiempoFin.
                tiempoFin = SystemClock.elapsedRealtime();
                progress = new ProgressDialog(PruebaLibre.this);
                progress.setTitle(getResources().getText(R.string.prueba_finalizada));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setMessage(getResources().getText(R.string.calculando_resultado));
                progress.setCancelable(false);
                progress.setMax(100);
                progress.show();
                // The elapsed milliseconds are wrapped in a Date only so they can be formatted
                // with the "mm:ss" pattern for the log.
                Date d = new Date(tiempoFin- tiempoInicio);
                Log.e("The Time", DateUtils.convertirAformato("mm:ss",d));
                // The upload happens only when a current profile exists. Volley sends it
                // asynchronously, so it neither delays nor affects storing the result.
                if (Utils.obtenerPerfilFBActual() != null) {
                    subirNotasUsuario();
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Stays false when no case matches, which sends onPostExecute down the failure
                // path.
                boolean exitoRegistroResultado=false;
                // Each test type stores the same two counters under its own label string, and the
                // insert runs off the main thread on the shared db.
                switch (tipoExamen){
                    case LIBRE:
                        exitoRegistroResultado = RendimientoDao.insertarResultado(db,respuestasCorrectas,
                                respuestasIncorrectas,"prueba_libre");
                        break;
                    case SIMULADOR:
                        exitoRegistroResultado = RendimientoDao.insertarResultado(db,respuestasCorrectas,
                                respuestasIncorrectas,"simulador");
                        break;
                    case CAP1:
                        exitoRegistroResultado = RendimientoDao.insertarResultado(db,respuestasCorrectas,
                                respuestasIncorrectas,"cap1");
                        break;
                    case CAP2:
                        exitoRegistroResultado = RendimientoDao.insertarResultado(db,respuestasCorrectas,
                                respuestasIncorrectas,"cap2");
                        break;
                    case CAP3:
                        exitoRegistroResultado = RendimientoDao.insertarResultado(db,respuestasCorrectas,
                                respuestasIncorrectas,"cap3");
                        break;
                    case CAP4:
                        exitoRegistroResultado = RendimientoDao.insertarResultado(db,respuestasCorrectas,
                                respuestasIncorrectas,"cap4");
                        break;
                    case CAP5:
                        exitoRegistroResultado = RendimientoDao.insertarResultado(db,respuestasCorrectas,
                                respuestasIncorrectas,"cap5");
                        break;
                    case CAP6:
                        exitoRegistroResultado = RendimientoDao.insertarResultado(db,respuestasCorrectas,
                                respuestasIncorrectas,"cap6");
                        break;
                    case CAP7:
                        exitoRegistroResultado = RendimientoDao.insertarResultado(db,respuestasCorrectas,
                                respuestasIncorrectas,"cap7");
                        break;
                    case CAP8:
                        exitoRegistroResultado = RendimientoDao.insertarResultado(db,respuestasCorrectas,
                                respuestasIncorrectas,"cap8");
                        break;
                    case CAP9:
                        exitoRegistroResultado = RendimientoDao.insertarResultado(db,respuestasCorrectas,
                                respuestasIncorrectas,"cap9");
                        break;
                    case CAP10:
                        exitoRegistroResultado = RendimientoDao.insertarResultado(db,respuestasCorrectas,
                                respuestasIncorrectas,"cap10");
                        break;
                    default:
                        break;
                }
                return exitoRegistroResultado;
            }

            @Override
            protected void onPostExecute(Boolean exitoRegistroResultado) {
                // The results screen opens only if the result was stored; otherwise the dialog
                // closes and this screen stays on the graded last question, so the next tap tries
                // to store it again with the database still open.
                if(exitoRegistroResultado)
                {
                    progress.dismiss();
                    // Closing here is safe because no further insert can happen once the results
                    // screen is opened.
                    if (db != null) db.close();
                    Intent intent = new Intent(PruebaLibre.this , ResultadosPruebaLibre.class);
                    // The results screen receives the same test type together with a "visible"
                    // flag set to true.
                    switch (tipoExamen){
                        case LIBRE:
                            intent.putExtra("TipoExamen", TIPO_PRUEBA.LIBRE).putExtra("visible",true);
                            break;
                        case SIMULADOR:
                            intent.putExtra("TipoExamen", TIPO_PRUEBA.SIMULADOR).putExtra("visible",true);
                            break;
                        case CAP1:
                            intent.putExtra("TipoExamen", TIPO_PRUEBA.CAP1).putExtra("visible",true);
                            break;
                        case CAP2:
                            intent.putExtra("TipoExamen", TIPO_PRUEBA.CAP2).putExtra("visible",true);
                            break;
                        case CAP3:
                            intent.putExtra("TipoExamen", TIPO_PRUEBA.CAP3).putExtra("visible",true);
                            break;
                        case CAP4:
                            intent.putExtra("TipoExamen", TIPO_PRUEBA.CAP4).putExtra("visible",true);
                            break;
                        case CAP5:
                            intent.putExtra("TipoExamen", TIPO_PRUEBA.CAP5).putExtra("visible",true);
                            break;
                        case CAP6:
                            intent.putExtra("TipoExamen", TIPO_PRUEBA.CAP6).putExtra("visible",true);
                            break;
                        case CAP7:
                            intent.putExtra("TipoExamen", TIPO_PRUEBA.CAP7).putExtra("visible",true);
                            break;
                        case CAP8:
                            intent.putExtra("TipoExamen", TIPO_PRUEBA.CAP8).putExtra("visible",true);
                            break;
                        case CAP9:
                            intent.putExtra("TipoExamen", TIPO_PRUEBA.CAP9).putExtra("visible",true);
                            break;
                        case CAP10:
                            intent.putExtra("TipoExamen", TIPO_PRUEBA.CAP10).putExtra("visible",true);
                            break;
                        default:
                            break;
                    }
                    startActivity(intent);
                    // Finishing keeps Back on the results screen from returning to a completed
                    // test.
                    finish();
                }else{
                    progress.dismiss();
                    preguntaContestada = true;
                }
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation first. The negative button has no listener, so choosing it
        // only closes the dialog and the test continues.
        new MaterialAlertDialogBuilder(PruebaLibre.this)
                .setMessage(getResources().getString(R.string.on_back_pressed))
                .setTitle(getResources().getString(R.string.on_back_pressed_title))
                .setPositiveButton(getResources().getString(R.string.on_back_pressed_si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.on_back_pressed_no),null)
                .show();
    }

    /**
     * Método para  cargar la lista de preguntas
     */
    private void cargarPreguntas() {
        // Each test type pairs one query method with its own question count, and the list and the
        // count must agree for the end check to work.
        PreguntaDao preguntaDao = new PreguntaDao();
        switch (tipoExamen){
            case LIBRE:
                listaPreguntas = preguntaDao.getPruebaLibre(db);
                MAX_PREGUNTAS = ParametrosGenerales.MAX_PREGUNTAS_PRUEBA_LIBRE;
                break;
            case SIMULADOR:
                listaPreguntas = preguntaDao.getSimuladorExamenReal(db);
                MAX_PREGUNTAS = ParametrosGenerales.MAX_PREGUNTAS_SIMULADOR_PRUEBA_REAL;
                break;
            case CAP1:
                listaPreguntas = preguntaDao.getPruebaCapitulo1(db);
                MAX_PREGUNTAS = ParametrosGenerales.MAX_PREGUNTAS_CAPITULO1;
                break;
            case CAP2:
                listaPreguntas = preguntaDao.getPruebaCapitulo2(db);
                MAX_PREGUNTAS = ParametrosGenerales.MAX_PREGUNTAS_CAPITULO2;
                break;
            case CAP3:
                listaPreguntas = preguntaDao.getPruebaCapitulo3(db);
                MAX_PREGUNTAS = ParametrosGenerales.MAX_PREGUNTAS_CAPITULO3;
                break;
            case CAP4:
                listaPreguntas = preguntaDao.getPruebaCapitulo4(db);
                MAX_PREGUNTAS = ParametrosGenerales.MAX_PREGUNTAS_CAPITULO4;
                break;
            case CAP5:
                listaPreguntas = preguntaDao.getPruebaCapitulo5(db);
                MAX_PREGUNTAS = ParametrosGenerales.MAX_PREGUNTAS_CAPITULO5;
                break;
            case CAP6:
                listaPreguntas = preguntaDao.getPruebaCapitulo6(db);
                MAX_PREGUNTAS = ParametrosGenerales.MAX_PREGUNTAS_CAPITULO6;
                break;
            case CAP7:
                listaPreguntas = preguntaDao.getPruebaCapitulo7(db);
                MAX_PREGUNTAS = ParametrosGenerales.MAX_PREGUNTAS_CAPITULO7;
                break;
            case CAP8:
                listaPreguntas = preguntaDao.getPruebaCapitulo8(db);
                MAX_PREGUNTAS = ParametrosGenerales.MAX_PREGUNTAS_CAPITULO8;
                break;
            case CAP9:
                listaPreguntas = preguntaDao.getPruebaCapitulo9(db);
                MAX_PREGUNTAS = ParametrosGenerales.MAX_PREGUNTAS_CAPITULO9;
                break;
            case CAP10:
                listaPreguntas = preguntaDao.getPruebaCapitulo10(db);
                MAX_PREGUNTAS = ParametrosGenerales.MAX_PREGUNTAS_CAPITULO10;
                break;
            default:
                break;
        }
        // The bar maximum is set before the first question, because siguientePregunta immediately
        // sets the progress to 1.
        barraProgreso.setMax(MAX_PREGUNTAS);
        siguientePregunta();
    }

    /**
     * Método para buscar la siguiente pregunta
     */
    private void siguientePregunta() {
        // cont indexes the question to show, so cont starts at 0 for the first question.
        Pregunta pregunta = listaPreguntas.get(cont);
        txtPregunta.setText(pregunta.getInterrogante());
        txtOpcionA.setText("A) " + pregunta.getRespuesta1());
        txtOpcionB.setText("B) " + pregunta.getRespuesta2());
        // Options A and B are always shown, while C and D appear only when their text is non-null;
        // otherwise their card is hidden so the question has two or three choices.
        if (pregunta.getRespuesta3() != null){
            txtOpcionC.setText("C) " + pregunta.getRespuesta3());
            contenedorPreguntaC.setVisibility(View.VISIBLE);
        }else{
            contenedorPreguntaC.setVisibility(View.GONE);
        }
        if (pregunta.getRespuesta4() != null){
            txtOpcionD.setText("D) " + pregunta.getRespuesta4());
            contenedorPreguntaD.setVisibility(View.VISIBLE);
        }else{
            contenedorPreguntaD.setVisibility(View.GONE);
        }
        // A null, empty or whitespace-only image name hides the image area and clears the previous
        // bitmap.
        if (pregunta.getImage() == null || pregunta.getImage().trim().equals("")){
            imgPregunta.setImageBitmap(null);
            contenedorImagen.setVisibility(View.GONE);
        }else{
            contenedorImagen.setVisibility(View.VISIBLE);
            InputStream istr;
            Bitmap bitmap;
            try {
                // The stored name has no extension; ".png" is appended and the file is read from
                // the app's assets, so a name "x" opens "x.png".
                istr = am.open(pregunta.getImage() + ".png");
                bitmap = BitmapFactory.decodeStream(istr);
                istr.close();
                // If the asset cannot be opened, only the message is printed; the image area stays
                // visible and keeps whatever bitmap it held before.
                imgPregunta.setImageBitmap(bitmap);
                imgPregunta.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } catch (IOException e) {
                System.out.println("Algo malo paso MUY MALO");
            }

        }
        // The button stays hidden until an option is picked and gets the check icon back, meaning
        // the next tap grades.
        fab.hide();
        fab.setImageResource(R.drawable.ic_check_white_36dp);
        // The pre-increment advances cont and shows a 1-based count on the bar: after the first
        // question it shows 1 of MAX_PREGUNTAS.
        barraProgreso.setProgress(++cont);
    }

    /**
     * Método para iniciar todos los componentes del layout de la pantalla.
     */
    private void init() {
        barraProgreso = findViewById(R.id.barraProgreso);
        btnOpcionA = findViewById(R.id.btnOpcionA);
        btnOpcionB = findViewById(R.id.btnOpcionB);
        btnOpcionC = findViewById(R.id.btnOpcionC);
        btnOpcionD = findViewById(R.id.btnOpcionD);
        layoutNext = findViewById(R.id.next);
        txtOpcionA = findViewById(R.id.txtOpcionA);
        txtOpcionB = findViewById(R.id.txtOpcionB);
        txtOpcionC = findViewById(R.id.txtOpcionC);
        txtOpcionD = findViewById(R.id.txtOpcionD);
        contenedorPreguntaC = findViewById(R.id.contenedorPreguntaC);
        contenedorPreguntaD = findViewById(R.id.contenedorPreguntaD);
        txtPregunta = findViewById(R.id.txtPregunta);
        imgPregunta = findViewById(R.id.imgPregunta);
        fab = findViewById(R.id.fab);
        // The button starts hidden so nothing can be graded before an option is chosen.
        fab.hide();
        contenedorImagen = findViewById(R.id.contenedorImagen);
        vibrador = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The default shared preferences hold the "vibrar" switch read on each wrong answer.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Colors the row whose number matches the stored correct answer; a value outside 1–4 changes
     * no row.
     */
    private void marcarRespuestaCorrecta(Pregunta p) {
        switch (p.getRespCorrecta()) {
            case 1:
                btnOpcionA.setBackgroundResource(R.drawable.btn_correcto);
                break;
            case 2:
                btnOpcionB.setBackgroundResource(R.drawable.btn_correcto);
                break;
            case 3:
                btnOpcionC.setBackgroundResource(R.drawable.btn_correcto);
                break;
            case 4:
                btnOpcionD.setBackgroundResource(R.drawable.btn_correcto);
                break;
        }
    }

    /**
     * Builds a new request queue for each call and posts the score as form fields. The response
     * and error listeners only log, so a failed upload is silent and does not block the results
     * screen.
     */
    private void subirNotasUsuario() {
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = getString(R.string.BASE_URL) + "notas.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("EXITO", "Nota ingresada");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("FRACASO", "No se pudo ingresar nota");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<String, String>();
                // The profile is fetched again here; it was non-null when onPreExecute checked it.
                parametros.put("user_id", Utils.obtenerPerfilFBActual().getId());
                parametros.put("tipoPrueba", tipoExamen.toString());
                parametros.put("nombre", Utils.obtenerPerfilFBActual().getName());
                parametros.put("nota", String.valueOf(Utils.calcularNota(respuestasCorrectas,respuestasIncorrectas)));
                // Converted to double so the division keeps fractions; 125500 ms is sent as
                // "125.5" seconds.
                double tiempo = tiempoFin - tiempoInicio;
                parametros.put("tiempo", String.valueOf(tiempo/1000));
                return parametros;
            }
        };
        // Adding the request to the queue starts the send. The activity may already be finishing
        // when the response arrives, and that is harmless since the listeners only log.
        queue.add(request);

    }
}

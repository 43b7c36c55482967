/*
 * The home screen of the exam app: it inflates the main layout, asks Firebase Messaging for a
 * device token and stores it on the shared exam singleton, shows the Facebook profile picture,
 * wires every card to an activity and loads a banner ad. onCreateView sets things up in a fixed
 * order: token request, then init (look up views, then updateUI), then eventoBotones (attach
 * listeners), then the ad. Listeners and the ad callbacks use fields that init assigns, so init
 * must run first. Each resume sends a local "NEW_NOTIFICATION" broadcast, and onDestroy releases
 * the ad view and any pending profile tracker.
 */
package com.caldelio.examendemanejocostarica.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.caldelio.examendemanejocostarica.R;
import com.caldelio.examendemanejocostarica.dto.LogExamen;
import com.caldelio.examendemanejocostarica.examendemanejosv.LoginActivity;
import com.caldelio.examendemanejocostarica.examendemanejosv.PerfilActivity;
import com.caldelio.examendemanejocostarica.examendemanejosv.PreguntasFrecuentesActivity;
import com.caldelio.examendemanejocostarica.examendemanejosv.PruebaLibre;
import com.caldelio.examendemanejocostarica.init.ExamenSingleton;
import com.caldelio.examendemanejocostarica.preferences.Opciones;
import com.caldelio.examendemanejocostarica.utils.CircleTransform;
import com.caldelio.examendemanejocostarica.utils.Utils;
import com.squareup.picasso.Picasso;

public class HomeFragment extends Fragment {

    /**
     * Cards found in init from the inflated layout; they stay null until onCreateView has run
     * init.
     */
    private CardView btnPruebaCap1, btnPruebaCap2, btnPruebaCap3, btnPruebaCap4, btnPruebaCap5,
            btnPruebaCap6, btnPruebaCap7, btnPruebaCap8, btnPruebaCap9, btnPruebaCap10, btnPruebaLibre, btnPruebaSimulador, btnOpcionesMenu,btnPreguntas;
    private ImageView imgUser;
    private LinearLayout adsPrincipal;
    /**
     * Set only when a Facebook access token exists but no profile is cached yet. The tracker stops
     * itself after the first profile change, and onDestroy stops it as well.
     */
    private ProfileTracker mProfileTracker;

    //Publicidad GoogleA
    private AdView mAdView ;

    /**
     * Sent as the "fromActivity" extra when the profile screen is opened, so that activity can
     * tell which screen launched it.
     */
    public static final String fromActivity = "com.caldelio.examendemanejocostarica.examendemanejosv.MAIN";
    /**
     * Passed as the "TipoExamen" extra to PruebaLibre, using the Serializable putExtra overload.
     * The mapping is one constant per card: btnCapN gives CAPN, btnPruebaLibre gives LIBRE and
     * btnSimulador gives SIMULADOR. Enum serialization keys on the constant name, so renaming a
     * constant changes what the reader gets. Reordering the constants does not.
     */
    public enum TIPO_PRUEBA{
        LIBRE,SIMULADOR,CAP1,CAP2,CAP3,CAP4,CAP5,CAP6,CAP7,CAP8,CAP9,CAP10
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("Trasa", "3 OnCreateView");
        // Every findViewById in this class looks up ids in this activity_main layout.
        View view=inflater.inflate(R.layout.activity_main, container, false);
        // Captured as a final local so the asynchronous token callback can write to it after this
        // method has returned.
        final ExamenSingleton singleton = ExamenSingleton.getSingleton();
        try {
                // getToken returns at once, and the result arrives later in the listener. On
                // failure the exception text is logged through Utils.insertarLogWs and the
                // singleton's token is left unchanged. On success the token is stored. The
                // surrounding try only catches errors thrown while the request is being
                // registered, not errors inside the callback.
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if (!task.isSuccessful()) {
                                    Utils.insertarLogWs(new LogExamen("Error al obtener token: " + task.getException(), "error"), getContext());
                                    return;
                                }
                                String token = task.getResult();
                                singleton.setTokenFireBase(token);
                            }
                        });
        }
        catch (Exception e) {
            // Falls back to a fixed message when the exception carries no message, so the log call
            // always gets some text.
            Log.i("EXAMENSV", e.getMessage() != null ? e.getMessage() : "Error detectado en onCreateView de HomeFragent");
        }
        // Must come before eventoBotones and before the ad listener, because both use fields that
        // init assigns.
        init(view);
        eventoBotones();
        // LOAD ADMOB
        mAdView = view.findViewById(R.id.adView);
        mAdView.setVisibility(View.VISIBLE);
        // Attached before loadAd so that both outcomes are caught. The whole adsPrincipal
        // container is hidden when the ad fails and shown when it loads, so no empty banner space
        // is left.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                adsPrincipal.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adsPrincipal.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        return view;
    }
    @Override
    public void onResume(){
        super.onResume();
        Log.i("Trasa", "6 OnResume");
        //Enviar broadcast
        Intent intent = new Intent("NEW_NOTIFICATION");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

    }
    @Override
    public void onStop()
    {
        super.onStop();
        Log.i("Trasa", "8 OnStop");
    }
    /**
     * Looks up every view the listeners and updateUI need, then fills in the profile picture.
     * updateUI must stay last here because it reads imgUser.
     */
    private void init(View view){
        btnPruebaCap1 = view.findViewById(R.id.btnCap1);
        btnPruebaCap2 = view.findViewById(R.id.btnCap2);
        btnPruebaCap3 = view.findViewById(R.id.btnCap3);
        btnPruebaCap4 = view.findViewById(R.id.btnCap4);
        btnPruebaCap5 = view.findViewById(R.id.btnCap5);
        btnPruebaCap6 = view.findViewById(R.id.btnCap6);
        btnPruebaCap7 = view.findViewById(R.id.btnCap7);
        btnPruebaCap8 = view.findViewById(R.id.btnCap8);
        btnPruebaCap9 = view.findViewById(R.id.btnCap9);
        btnPruebaCap10 = view.findViewById(R.id.btnCap10);
        btnPruebaLibre = view.findViewById(R.id.btnPruebaLibre);
        btnPruebaSimulador = view.findViewById(R.id.btnSimulador);
        adsPrincipal = view.findViewById(R.id.adsPrincipal);

        imgUser = view.findViewById(R.id.imgUser);
        btnOpcionesMenu = view.findViewById(R.id.btnOpciones);
        btnPreguntas = view.findViewById(R.id.btnPreguntasFrecuentes);
        updateUI();


    }

    private void eventoBotones(){
        imgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a Facebook access token, tapping the picture opens the profile; without
                // one, it opens login. In both cases the activity from getActivity() is
                // finished after the start, and any exception from that is ignored.
                if (AccessToken.getCurrentAccessToken()!=null) {
                    Intent intent = new Intent(getContext(), PerfilActivity.class);
                    intent.putExtra("fromActivity", fromActivity);
                    startActivity(intent);
                    try{
                        getActivity().finish();
                    }
                    catch (Exception e){}
                    Utils.insertarLogWs(new LogExamen("Ingreso a perfil", "info"), getContext());
                }
                else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    try{
                        getActivity().finish();
                    }
                    catch (Exception e){}

                }
            }
        });
        // Every chapter card follows the same pattern: build an intent for PruebaLibre with its
        // TIPO_PRUEBA, log the start, then launch. Unlike the profile picture, these handlers do
        // not finish the host activity, so Back returns to this screen.
        btnPruebaCap1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PruebaLibre.class);
                intent.putExtra("TipoExamen",TIPO_PRUEBA.CAP1);
                Utils.insertarLogWs(new LogExamen("Inicio prueba Cap1", "info"), getContext());
                startActivity(intent);
            }
        });
        btnPruebaCap2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PruebaLibre.class);
                intent.putExtra("TipoExamen",TIPO_PRUEBA.CAP2);
                Utils.insertarLogWs(new LogExamen("Inicio prueba Cap2", "info"), getContext());
                startActivity(intent);
            }
        });
        btnPruebaCap3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PruebaLibre.class);
                intent.putExtra("TipoExamen",TIPO_PRUEBA.CAP3);
                Utils.insertarLogWs(new LogExamen("Inicio prueba Cap3", "info"), getContext());
                startActivity(intent);
            }
        });
        btnPruebaCap4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PruebaLibre.class);
                intent.putExtra("TipoExamen",TIPO_PRUEBA.CAP4);
                Utils.insertarLogWs(new LogExamen("Inicio prueba Cap4", "info"), getContext());
                startActivity(intent);
            }
        });
        btnPruebaCap5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PruebaLibre.class);
                intent.putExtra("TipoExamen",TIPO_PRUEBA.CAP5);
                Utils.insertarLogWs(new LogExamen("Inicio prueba Cap5", "info"), getContext());
                startActivity(intent);
            }
        });
        btnPruebaCap6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PruebaLibre.class);
                intent.putExtra("TipoExamen",TIPO_PRUEBA.CAP6);
                Utils.insertarLogWs(new LogExamen("Inicio prueba Cap6", "info"), getContext());
                startActivity(intent);
            }
        });
        btnPruebaCap7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PruebaLibre.class);
                intent.putExtra("TipoExamen",TIPO_PRUEBA.CAP7);
                Utils.insertarLogWs(new LogExamen("Inicio prueba Cap7", "info"), getContext());
                startActivity(intent);
            }
        });
        btnPruebaCap8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PruebaLibre.class);
                intent.putExtra("TipoExamen",TIPO_PRUEBA.CAP8);
                Utils.insertarLogWs(new LogExamen("Inicio prueba Cap8", "info"), getContext());
                startActivity(intent);
            }
        });
        btnPruebaCap9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PruebaLibre.class);
                intent.putExtra("TipoExamen",TIPO_PRUEBA.CAP9);
                Utils.insertarLogWs(new LogExamen("Inicio prueba Cap9", "info"), getContext());
                startActivity(intent);
            }
        });
        btnPruebaCap10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PruebaLibre.class);
                intent.putExtra("TipoExamen",TIPO_PRUEBA.CAP10);
                Utils.insertarLogWs(new LogExamen("Inicio prueba Cap10", "info"), getContext());
                startActivity(intent);
            }
        });
        // Free practice and the simulator use the same PruebaLibre activity as the chapters and
        // differ only in the TipoExamen value.
        btnPruebaLibre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PruebaLibre.class);
                intent.putExtra("TipoExamen",TIPO_PRUEBA.LIBRE);
                Utils.insertarLogWs(new LogExamen("Inicio prueba libre", "info"), getContext());
                startActivity(intent);
            }
        });

        btnPruebaSimulador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PruebaLibre.class);
                intent.putExtra("TipoExamen",TIPO_PRUEBA.SIMULADOR);
                Utils.insertarLogWs(new LogExamen("Inicio prueba Simulador", "info"), getContext());
                startActivity(intent);
            }
        });

        // Opens the options screen without writing a log entry, unlike the test and FAQ buttons.
        btnOpcionesMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(),Opciones.class));
            }
        });

        // The log entry is written after the activity starts, so it does not delay the navigation.
        btnPreguntas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(),PreguntasFrecuentesActivity.class));
                Utils.insertarLogWs(new LogExamen("Ingreso a FAQ", "info"), getContext());
            }
        });

    }
    /**
     * Does nothing without a Facebook access token, which leaves whatever image the layout gives
     * imgUser. With a token, a spinning placeholder is shown while the 512×512 profile picture
     * loads. The picture loads right away if a profile is cached, or later from a tracker once the
     * SDK reports the profile.
     */
    private void updateUI(){
        //Obtener datos de la cuenta para mostrar perfil.
        if(AccessToken.getCurrentAccessToken()!=null){

            // The spinner uses a 5-pixel stroke and a 30-pixel radius. It is started before
            // Picasso gets it so it animates while the download is pending.
            final CircularProgressDrawable circular = new CircularProgressDrawable(imgUser.getContext());
            circular.setStrokeWidth(5f);
            circular.setCenterRadius(30f);
            circular.start();
            if (Profile.getCurrentProfile()==null){

                // Covers the case where the token is known but the profile has not been fetched
                // yet. The picture is loaded from the profile delivered to the callback instead of
                // from Profile.getCurrentProfile().
                mProfileTracker = new ProfileTracker() {

                    @Override
                    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

                        Uri imageProfileUri = currentProfile.getProfilePictureUri( 512,  512);
                        try{
                            // Picasso shows the spinner while loading, ic_person_black if the load
                            // fails, and a circular crop through CircleTransform on success. The
                            // catch handles only exceptions thrown while setting up the request,
                            // and in that case ic_person is shown.
                            Picasso.get().load(imageProfileUri)
                                    .placeholder(circular)
                                    .error(R.drawable.ic_person_black)
                                    .transform(new CircleTransform()) //Circular imagen
                                    .into(imgUser);
                        }
                        catch (Exception ex){
                            imgUser.setImageResource(R.drawable.ic_person);
                        }

                        // Tracking stops after the first change, so the picture is loaded only
                        // once per view creation.
                        mProfileTracker.stopTracking();
                    }
                };
            }
            else{   //Si el perfil no es nulo
                // Same request as the tracker path, but the profile is already present, so the
                // load starts immediately. The synchronous-failure fallback here is
                // ic_person_black.
                Uri imageProfileUri= Profile.getCurrentProfile().getProfilePictureUri(512,512);
                try{
                    Picasso.get().load(imageProfileUri)
                            .transform(new CircleTransform()) //Circular imagen
                            .placeholder(circular)
                            .error(R.drawable.ic_person_black)
                            .into(imgUser);
                }
                catch(Exception ex){
                    imgUser.setImageResource(R.drawable.ic_person_black);
                }
            }
        }
    }
    @Override
    public void onDestroy() {
        // mAdView is null if the view was never created, for example when the fragment is
        // destroyed before onCreateView runs.
        if (mAdView != null) {
            mAdView.destroy();
        }
        // A tracker still waiting for the profile would keep this fragment and its view alive.
        if (mProfileTracker != null) mProfileTracker.stopTracking();
        // Logged before super.onDestroy so the trace appears while the fragment is still being
        // torn down.
        Log.i("Trasa", "10 OnDestroy");
        super.onDestroy();
    }

}

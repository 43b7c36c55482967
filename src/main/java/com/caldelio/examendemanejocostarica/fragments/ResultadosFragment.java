/*
 * Shows the results menu: it inflates the results layout, binds twelve cards and gives each one a
 * listener that opens ResultadosPruebaLibre with a "TipoExamen" extra naming one test type.
 * onCreateView runs init first, because eventoBotones and the ad callbacks use the fields that
 * init fills. A banner ad is requested on each view creation, and its container is shown or hidden
 * depending on whether the ad loads. Each time the fragment resumes, it sends a local broadcast
 * with the action "NEW_NOTIFICATION".
 */
package com.caldelio.examendemanejocostarica.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.caldelio.examendemanejocostarica.R;
import com.caldelio.examendemanejocostarica.examendemanejosv.ResultadosPruebaLibre;

public class ResultadosFragment extends Fragment {


    //region DECLARACION DE CARDVIEW QUE FUNCIONAN COMO BOTONES

    private CardView btnCap1;
    /**
     * The card fields stay null until init runs. eventoBotones dereferences every one of them, so
     * a layout missing any of these ids would fail when the listeners are attached.
     */
    private CardView btnCap2;
    private CardView btnCap3;
    private CardView btnCap4;
    private CardView btnCap5;
    private CardView btnCap6;
    private CardView btnCap7;
    private CardView btnCap8;
    private CardView btnCap9;
    private CardView btnCap10;
    private CardView btnLibre;
    private CardView btnExamenSimulador;

    //endregion


    private LinearLayout adsResultados;   //LAYOUT QUE CONTIENE EL PUBLICITARIO DE GOOGLE

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //CARGA LA VISTA DESDE EL LAYOUT
        View view = inflater.inflate(R.layout.activity_resultados_obtenidos, container, false);

        // The order matters: eventoBotones calls setOnClickListener on the cards, so it needs init
        // to have assigned them first.
        init(view);  //INICIALIZA LOS ELEMENTOS EN LA VISTA
        eventoBotones(); //SETEA LOS ON CLICK A LOS BOTONES

        //SECCCION ENCARGADA DE GENERAR EL PUBLICITARIO GOOGLE
        AdView mAdView = view.findViewById(R.id.adView);				//CARGA DEL AD_VIEW DESDE LA VISTA
        // The listener is registered before loadAd is called, so the success or failure callback
        // of this request reaches it.
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Code to be executed when an ad request fails.
                adsResultados.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adsResultados.setVisibility(View.VISIBLE);
            }
        });


        // This is a default request built with no extra targeting options.
        AdRequest adRequest = new AdRequest.Builder().build(); 	//SOLICITUD DE PUBLICIDAD
        mAdView.loadAd(adRequest); 								//SE REALIZA LA SOLICITUD



        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, including returning from a results screen opened here. Only
        // receivers registered through LocalBroadcastManager for this action, in this process,
        // receive it.
        Intent intent = new Intent("NEW_NOTIFICATION");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private void init (View view) {

        //LOS CARD VIEW FUNCIONAN COMO BOTONES
        btnCap1 = view.findViewById(R.id.btnResultadoCap1);
        btnLibre = view.findViewById(R.id.btnResultadoLibre);
        btnCap2 = view.findViewById(R.id.btnResultadoCap2);
        btnCap3 = view.findViewById(R.id.btnResultadoCap3);
        btnCap4 = view.findViewById(R.id.btnResultadoCap4);
        btnCap5 = view.findViewById(R.id.btnResultadoCap5);
        btnCap6 = view.findViewById(R.id.btnResultadoCap6);
        btnCap7 = view.findViewById(R.id.btnResultadoCap7);
        btnCap8 = view.findViewById(R.id.btnResultadoCap8);
        btnCap9 = view.findViewById(R.id.btnResultadoCap9);
        btnCap10= view.findViewById(R.id.btnResultadoCap10);
        btnExamenSimulador = view.findViewById(R.id.btnResultadoSimulador);

        // The ad callbacks read this container, so it must be set before loadAd can complete.
        adsResultados = view.findViewById(R.id.adsResultados);
    }


    /**
     * All twelve listeners build the same explicit Intent to ResultadosPruebaLibre and differ only
     * in the TIPO_PRUEBA value put under "TipoExamen". For example, tapping the btnResultadoCap3
     * card starts the activity with CAP3.
     */
    private void eventoBotones() {

        //SECCION DE CLICK A LOS BOTONES, SE CARGA UNA ACTIVIDAD Y SE PASA EL TIPO DE PRUEBA

        btnCap1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The context is read at click time, when the fragment is attached and showing the
                // cards.
                Intent intent = new Intent(getContext(), ResultadosPruebaLibre.class);
                intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP1);
                startActivity(intent);
            }
        });


        btnCap2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), ResultadosPruebaLibre.class);
                intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP2);
                startActivity(intent);
            }
        });

        btnCap3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), ResultadosPruebaLibre.class);
                intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP3);
                startActivity(intent);
            }
        });


        btnCap4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), ResultadosPruebaLibre.class);
                intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP4);
                startActivity(intent);
            }
        });

        btnCap5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), ResultadosPruebaLibre.class);
                intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP5);
                startActivity(intent);
            }
        });

        btnCap6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), ResultadosPruebaLibre.class);
                intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP6);
                startActivity(intent);
            }
        });

        btnCap7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), ResultadosPruebaLibre.class);
                intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP7);
                startActivity(intent);
            }
        });

        btnCap8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), ResultadosPruebaLibre.class);
                intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP8);
                startActivity(intent);
            }
        });

        btnCap9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), ResultadosPruebaLibre.class);
                intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP9);
                startActivity(intent);
            }
        });

        btnCap10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), ResultadosPruebaLibre.class);
                intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP10);
                startActivity(intent);
            }
        });

        btnLibre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), ResultadosPruebaLibre.class);
                // The free test opens the same activity as the chapter results and is told apart
                // only by LIBRE.
                intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.LIBRE);
                startActivity(intent);
            }
        });


        btnExamenSimulador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), ResultadosPruebaLibre.class);
                // The simulator results also go to ResultadosPruebaLibre, with SIMULADOR as the
                // type.
                intent.putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.SIMULADOR);
                startActivity(intent);
            }
        });


    }
}

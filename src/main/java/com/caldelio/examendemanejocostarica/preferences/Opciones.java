package com.caldelio.examendemanejocostarica.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.caldelio.examendemanejocostarica.R;

/**
 * Pantalla de opciones. Sus valores quedan en las preferencias compartidas por defecto, de donde
 * PruebaLibre lee "vibrar".
 */
public class Opciones extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.opciones);
    }
}

package com.caldelio.examendemanejocostarica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.caldelio.examendemanejocostarica.examendemanejosv.Splash;
import com.squareup.picasso.PicassoProvider;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start command of the README (not part of the test run): the launcher intent starts Splash as
 * Android would, Robolectric plays the host until LobbyActivity is open, then the screen's
 * visible texts are printed and a picture of it is saved in target/arranque.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host starts the manifest's providers; Robolectric leaves Picasso's to us.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Splash.class.getName(), lanzador.getComponent().getClassName());
        Robolectric.buildActivity(Splash.class, lanzador).setup();

        Intent siguiente = Apoyo.siguienteActividad();
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class, siguiente).setup().get();
        Apoyo.esperar(() -> false, 1000);

        View pantalla = lobby.getWindow().getDecorView();
        System.out.println("Pantalla: " + lobby.getClass().getSimpleName());
        for (String texto : Apoyo.textosVisibles(pantalla)) {
            System.out.println("  " + texto);
        }
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(imagen));
        try (FileOutputStream salida = new FileOutputStream("target/arranque.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Imagen: target/arranque.png");
    }
}

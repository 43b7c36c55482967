package com.caldelio.examendemanejocostarica;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldelio.examendemanejocostarica.init.ExamenSingleton;
import com.caldelio.examendemanejocostarica.init.LogSingleton;
import com.caldelio.examendemanejocostarica.init.UserSingleton;
import com.facebook.login.LoginManager;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import servicioweb.ServicioWeb;

/**
 * Shared steps of the tests: waiting on the main looper while background work ends, starting the
 * web service stand-in on BASE_URL's port, clearing the app's singletons between tests.
 */
public final class Apoyo {

    private Apoyo() {
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean esperar(BooleanSupplier condicion, long milis) throws InterruptedException {
        long limite = System.currentTimeMillis() + milis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < limite);
        return false;
    }

    public static void esperarQue(BooleanSupplier condicion) throws InterruptedException {
        assertTrue("la condicion no se cumplio a tiempo", esperar(condicion, 10000));
    }

    /** The next activity that the app started. */
    public static Intent siguienteActividad() throws InterruptedException {
        Intent[] siguiente = new Intent[1];
        esperarQue(() -> (siguiente[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return siguiente[0];
    }

    /** Texts of the visible TextViews under the view, in layout order. */
    public static List<String> textosVisibles(View vista) {
        List<String> textos = new ArrayList<>();
        if (vista.getVisibility() != View.VISIBLE) {
            return textos;
        }
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            textos.add(((TextView) vista).getText().toString());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                textos.addAll(textosVisibles(((ViewGroup) vista).getChildAt(i)));
            }
        }
        return textos;
    }

    /** Starts the web service stand-in on BASE_URL's port. */
    public static ServicioWeb servidor() {
        String url = RuntimeEnvironment.getApplication().getString(R.string.BASE_URL);
        return ServicioWeb.iniciar(Uri.parse(url).getPort());
    }

    /** Clears what the app and the stand-ins keep in static fields from an earlier test. */
    public static void reiniciar() throws Exception {
        for (Class<?> clase : new Class<?>[]{LogSingleton.class, UserSingleton.class, ExamenSingleton.class}) {
            for (Field campo : clase.getDeclaredFields()) {
                if (campo.getType() == clase) {
                    campo.setAccessible(true);
                    campo.set(null, null);
                }
            }
        }
        LoginManager.setTestAccount(null);
        LoginManager.getInstance().registerCallback(null, null);
        LoginManager.getInstance().logOut();
        FirebaseMessaging.setTestToken(null);
    }

    /** Puts one question into table pregunta; its answers are "<id>-1" to "<id>-4". */
    public static void pregunta(SQLiteDatabase db, int id, int categoria, int correcta) {
        ContentValues fila = new ContentValues();
        fila.put("_id", id);
        fila.put("idcategoria", categoria);
        fila.put("interrogante", "Pregunta " + id);
        for (int i = 1; i <= 4; i++) {
            fila.put("solucion" + i, id + "-" + i);
        }
        fila.put("respCorrecta", correcta);
        db.insert("pregunta", null, fila);
    }
}

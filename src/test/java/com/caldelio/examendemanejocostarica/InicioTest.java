/*
 * Drives the launch screen, the lobby and its home tab under Robolectric. It checks which activity
 * each step starts, what the launch writes to the SQLite database, and how the badge on the
 * notifications tab follows unread rows. Each test starts from Apoyo.reiniciar and builds a fresh
 * activity. It then acts on views and reads each started intent through Apoyo.siguienteActividad.
 * Results that arrive later are polled with Apoyo.esperarQue rather than asserted at once. The
 * activities and the assertions reach the same database file through the one Application held in
 * app.
 */
package com.caldelio.examendemanejocostarica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caldelio.examendemanejocostarica.dao.NotificacionDao;
import com.caldelio.examendemanejocostarica.database.ExamenDbHelper;
import com.caldelio.examendemanejocostarica.dto.MensajeDto;
import com.caldelio.examendemanejocostarica.examendemanejosv.LoginActivity;
import com.caldelio.examendemanejocostarica.examendemanejosv.PerfilActivity;
import com.caldelio.examendemanejocostarica.examendemanejosv.PreguntasFrecuentesActivity;
import com.caldelio.examendemanejocostarica.examendemanejosv.PruebaLibre;
import com.caldelio.examendemanejocostarica.examendemanejosv.Splash;
import com.caldelio.examendemanejocostarica.fragments.HomeFragment;
import com.caldelio.examendemanejocostarica.fragments.MensajesFragment;
import com.caldelio.examendemanejocostarica.fragments.RankigFragment;
import com.caldelio.examendemanejocostarica.fragments.ResultadosFragment;
import com.caldelio.examendemanejocostarica.init.ExamenSingleton;
import com.caldelio.examendemanejocostarica.preferences.Opciones;
import com.facebook.login.LoginManager;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start (Splash), the lobby and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    /**
     * Robolectric's application for this class; every database helper, string lookup and broadcast
     * manager below is built from it, so the code under test and the assertions read the same
     * database file and the same local broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void preparar() throws Exception {
        // Runs before every test, because the assertions below count rows from a known start, e.g.
        // exactly one active notification once the database is created.
        Apoyo.reiniciar();
    }

    @Test
    public void splashCreaLaBaseSuscribeYAbreElLobby() throws Exception {
        // The token is set before Splash is built, since the assertion below expects Splash to
        // have copied it into ExamenSingleton by the time setup returns.
        FirebaseMessaging.setTestToken("token-1");
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start and resume, so Splash's start-up work
        // has run when get() returns.
        Splash splash = Robolectric.buildActivity(Splash.class, lanzador).setup().get();

        assertEquals(LobbyActivity.class.getName(), Apoyo.siguienteActividad().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("token-1", ExamenSingleton.getSingleton().getTokenFireBase());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(
                java.util.Arrays.asList(app.getString(R.string.BASE_TOPIC), "1.0.8")));

        SQLiteDatabase db = new ExamenDbHelper(app).getReadableDatabase();
        // Twelve schema tables must match historial_%; in LIKE the underscore also matches any
        // single character, so the pattern counts any name of that shape, not only a literal
        // prefix.
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name LIKE 'historial_%'", null)) {
            c.moveToFirst();
            assertEquals(12, c.getInt(0));
        }
        // The question bank is not decoded: pregunta exists and is empty.
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM pregunta", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
        // Creating the database seeds exactly one active notification, the welcome message whose
        // title is read next; other tests here count on that row being present.
        assertEquals(1, new NotificacionDao().contarActivas(db));
        assertEquals("¡Gracias por descargar la App!", new NotificacionDao().seleccionarMensajes(db).get(0).getTitulo());
    }

    @Test
    public void splashSinBaseDeDatosAvisaYCierra() throws Exception {
        // A folder where the database file goes: it can't be opened.
        assertTrue(app.getDatabasePath("examendemanejocri").mkdirs());
        // Splash finishes later here, so the test waits on isFinishing before reading the toast.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        Apoyo.esperarQue(splash::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Algo salió mal!"));
        // getNextStartedActivity returns null when nothing was started, showing the lobby was
        // never opened on failure.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lobbyNavegaCuentaNoLeidasYPreguntaAntesDeSalir() throws Exception {
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class).setup().get();
        BottomNavigationView nav = lobby.findViewById(R.id.nav_view);
        // HomeFragment's resume broadcasts NEW_NOTIFICATION: the welcome message is unread.
        Apoyo.esperarQue(() -> numeroInsignia(nav) == 1);

        // A message with only a header is enough to count as unread. The badge moves from 1 to 2
        // only after the NEW_NOTIFICATION broadcast, because the lobby recounts when it receives
        // it, not on the insert.
        MensajeDto mensaje = new MensajeDto();
        mensaje.setCabecera("Aviso");
        SQLiteDatabase db = new ExamenDbHelper(app).getWritableDatabase();
        new NotificacionDao().insertarNotificacion(mensaje, db);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("NEW_NOTIFICATION"));
        Apoyo.esperarQue(() -> numeroInsignia(nav) == 2);

        // A null id makes eliminarNotificacion remove every row (see MensajesTest). After the next
        // broadcast the count is 0, and the badge is removed outright instead of showing 0.
        new NotificacionDao().eliminarNotificacion(null, db);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("NEW_NOTIFICATION"));
        Apoyo.esperarQue(() -> nav.getBadge(R.id.navigation_notificaciones) == null);

        // Parallel arrays: selecting pestanas[i] must put an instance of fragmentos[i] into
        // fragment_contenedor. Home comes last, so the walk also checks returning to the first
        // tab.
        int[] pestanas = {R.id.navigation_resultados, R.id.navigation_notificaciones, R.id.navigation_ranking, R.id.navigation_home};
        Class<?>[] fragmentos = {ResultadosFragment.class, MensajesFragment.class, RankigFragment.class, HomeFragment.class};
        for (int i = 0; i < pestanas.length; i++) {
            nav.setSelectedItemId(pestanas[i]);
            // The condition never holds, so Apoyo.esperar runs to its limit of 50, giving the
            // fragment transaction time to commit before it is looked up.
            Apoyo.esperar(() -> false, 50);
            Fragment actual = lobby.getSupportFragmentManager().findFragmentById(R.id.fragment_contenedor);
            assertEquals(fragmentos[i], actual.getClass());
        }

        // Back does not close the lobby at once; it shows an AlertDialog, and only its positive
        // button finishes the activity.
        lobby.onBackPressed();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        assertTrue(!lobby.isFinishing());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Apoyo.esperarQue(lobby::isFinishing);
    }

    @Test
    public void inicioAbreCadaPantallaDesdeSusBotones() throws Exception {
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class).setup().get();
        // No ad is served: the banner container hides.
        Apoyo.esperarQue(() -> lobby.findViewById(R.id.adsPrincipal).getVisibility() == View.GONE);

        // Each click is checked through the next started intent; the two exam buttons both open
        // PruebaLibre and differ only in the TipoExamen extra.
        lobby.findViewById(R.id.btnCap10).performClick();
        Intent prueba = Apoyo.siguienteActividad();
        assertEquals(PruebaLibre.class.getName(), prueba.getComponent().getClassName());
        assertEquals(HomeFragment.TIPO_PRUEBA.CAP10, prueba.getSerializableExtra("TipoExamen"));
        lobby.findViewById(R.id.btnSimulador).performClick();
        assertEquals(HomeFragment.TIPO_PRUEBA.SIMULADOR, Apoyo.siguienteActividad().getSerializableExtra("TipoExamen"));

        lobby.findViewById(R.id.btnOpciones).performClick();
        assertEquals(Opciones.class.getName(), Apoyo.siguienteActividad().getComponent().getClassName());
        lobby.findViewById(R.id.btnPreguntasFrecuentes).performClick();
        assertEquals(PreguntasFrecuentesActivity.class.getName(), Apoyo.siguienteActividad().getComponent().getClassName());

        // Not signed in: the picture opens the login; signed in: the profile.
        lobby.findViewById(R.id.imgUser).performClick();
        assertEquals(LoginActivity.class.getName(), Apoyo.siguienteActividad().getComponent().getClassName());
        // A test account is supplied and a login started, so the next click on the picture takes
        // the signed-in branch; the empty wait lets the login result arrive first.
        LoginManager.setTestAccount(new JSONObject().put("id", "7").put("name", "Ana Pérez"));
        LoginManager.getInstance().logInWithReadPermissions(lobby, Collections.singletonList("public_profile"));
        Apoyo.esperar(() -> false, 50);
        lobby.findViewById(R.id.imgUser).performClick();
        Intent perfil = Apoyo.siguienteActividad();
        assertEquals(PerfilActivity.class.getName(), perfil.getComponent().getClassName());
        // The profile learns where it was opened from through the fromActivity extra, which must
        // equal HomeFragment.fromActivity.
        assertEquals(HomeFragment.fromActivity, perfil.getStringExtra("fromActivity"));
    }

    /**
     * Maps a missing badge to 0, so the polling conditions above can compare plain counts (1, 2)
     * whether or not a badge exists.
     */
    private static int numeroInsignia(BottomNavigationView nav) {
        BadgeDrawable insignia = nav.getBadge(R.id.navigation_notificaciones);
        return insignia == null ? 0 : insignia.getNumber();
    }
}

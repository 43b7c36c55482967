/*
 * Exercises the notification inbox, a message's detail screen, the push messaging service and
 * NotificacionDao against the real SQLite database. Each test resets through Apoyo, opens a
 * writable database and gets a local web server from Apoyo.servidor, which terminar stops
 * afterwards. The push tests read the log requests that server received. Messages enter the table
 * from GetMessageService or straight from the DAO. A NEW_NOTIFICATION local broadcast makes the
 * lobby reload, and the inbox list and the badge are then polled until they match.
 */
package com.caldelio.examendemanejocostarica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldelio.examendemanejocostarica.dao.NotificacionDao;
import com.caldelio.examendemanejocostarica.database.ExamenDbHelper;
import com.caldelio.examendemanejocostarica.dto.MensajeDto;
import com.caldelio.examendemanejocostarica.examendemanejosv.DetalleMensajeActivity;
import com.caldelio.examendemanejocostarica.init.ExamenSingleton;
import com.caldelio.examendemanejocostarica.services.GetMessageService;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.PicassoProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import servicioweb.ServicioWeb;

/** The inbox, a message's detail, the push service, and the notification rules under them. */
@RunWith(RobolectricTestRunner.class)
public class MensajesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One DAO instance serves every test, since each of its calls takes the database as an
     * argument.
     */
    private final NotificacionDao dao = new NotificacionDao();
    /**
     * Reassigned in preparar for each test from a new helper on the same database file.
     */
    private SQLiteDatabase db;
    /**
     * Replaced in every preparar; registros() yields the log requests received, each a map read by
     * key such as tipoLog.
     */
    private ServicioWeb servidor;

    @Before
    public void preparar() throws Exception {
        Apoyo.reiniciar();
        // Registers Picasso's content provider so Picasso can initialise from a context when inbox
        // rows load.
        Robolectric.setupContentProvider(PicassoProvider.class);
        db = new ExamenDbHelper(app).getWritableDatabase();
        servidor = Apoyo.servidor();
    }

    @After
    public void terminar() {
        // Runs after every test, even a failing one, so no server outlives its test.
        servidor.detener();
    }

    @Test
    public void bandejaMuestraLosNuevosYBorraTodoTrasConfirmar() throws Exception {
        MensajeDto mensaje = new MensajeDto();
        mensaje.setCabecera("Promo");
        mensaje.setTitulo("Descuento");
        mensaje.setCuerpo("<b>Hola</b>");
        // Inserted beside the welcome row, so the list must show two children, this newer one
        // first.
        dao.insertarNotificacion(mensaje, db);
        LobbyActivity lobby = abrirBandeja().get();
        RecyclerView lista = lobby.findViewById(R.id.listaMensajes);
        // Both visibility and child count are polled, since the list is filled after the tab is
        // shown.
        Apoyo.esperarQue(() -> lista.getVisibility() == View.VISIBLE && lista.getChildCount() == 2);

        View primero = lista.getChildAt(0);
        // The header is shown upper-cased ('Promo' becomes 'PROMO') and the HTML body as plain
        // text ('<b>Hola</b>' becomes 'Hola').
        assertEquals("PROMO", texto(primero, R.id.tvNombreLugar));
        assertEquals("Descuento", texto(primero, R.id.txtTituloNotificacion));
        assertEquals("Hola", texto(primero, R.id.txtCuerpoNotificacion));
        assertEquals(View.VISIBLE, primero.findViewById(R.id.tvMensajeNuevo).getVisibility());

        // A push that arrives while the inbox is open shows up in it, even without "sound".
        Map<String, String> datos = new HashMap<>();
        datos.put("cabecera", "Aviso");
        datos.put("titulo", "Sin sonido");
        datos.put("cuerpo", "Hola");
        datos.put("color", "#1565C0");
        Robolectric.setupService(GetMessageService.class).onMessageReceived(mensaje(datos));
        // The push becomes the third item and, being newest, the first child.
        Apoyo.esperarQue(() -> lista.getAdapter().getItemCount() == 3
                && "Sin sonido".equals(texto(lista.getChildAt(0), R.id.txtTituloNotificacion)));

        // Deleting asks first; only the positive button empties the table, and the empty-inbox
        // view then replaces the list.
        lobby.findViewById(R.id.btnBorraMensaje).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Apoyo.esperarQue(() -> lobby.findViewById(R.id.bandejaVacia).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lista.getVisibility());
        assertTrue(dao.seleccionarMensajes(db).isEmpty());
    }

    @Test
    public void tocarUnMensajeLoMuestraYLoMarcaLeido() throws Exception {
        ActivityController<LobbyActivity> controlador = abrirBandeja();
        LobbyActivity lobby = controlador.get();
        BottomNavigationView nav = lobby.findViewById(R.id.nav_view);
        RecyclerView lista = lobby.findViewById(R.id.listaMensajes);
        // Only the welcome message exists, so one row and a badge are expected before the tap.
        Apoyo.esperarQue(() -> lista.getChildCount() == 1 && nav.getBadge(R.id.navigation_notificaciones) != null);

        lista.getChildAt(0).findViewById(R.id.cardMensaje).performClick();
        Intent intent = Apoyo.siguienteActividad();
        assertEquals(DetalleMensajeActivity.class.getName(), intent.getComponent().getClassName());
        // The lobby is paused while the detail runs on its own controller, so the later resume
        // makes the lobby reload its counts.
        controlador.pause();
        DetalleMensajeActivity detalle = Robolectric.buildActivity(DetalleMensajeActivity.class, intent).setup().get();
        assertEquals("¡Gracias por descargar la App!", texto(detalle.getWindow().getDecorView(), R.id.txtTituloNotificacion));
        assertTrue(texto(detalle.getWindow().getDecorView(), R.id.txtCuerpoNotificacion).contains("Gracias por descargar esta aplicación."));
        // Opening the detail marks the message read, leaving no active rows.
        assertEquals(0, dao.contarActivas(db));

        // Back in the lobby the badge and the "new" label are gone.
        controlador.resume();
        // The badge and the row's new label are polled separately, as each updates on its own
        // after the resume.
        Apoyo.esperarQue(() -> nav.getBadge(R.id.navigation_notificaciones) == null);
        Apoyo.esperarQue(() -> lista.getChildCount() == 1
                && lista.getChildAt(0).findViewById(R.id.tvMensajeNuevo).getVisibility() == View.GONE);
    }

    @Test
    public void mensajePushSeGuardaSeNotificaYSeAnuncia() throws Exception {
        List<Integer> anunciados = new ArrayList<>();
        // Records the nuevaNotificacion extra of every NEW_NOTIFICATION broadcast, -1 when absent,
        // so the test can prove the stored row's id was announced.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                anunciados.add(intent.getIntExtra("nuevaNotificacion", -1));
            }
        }, new IntentFilter("NEW_NOTIFICATION"));

        Map<String, String> datos = new HashMap<>();
        // Unlike the inbox test, every key is set here, including sound and callback.
        datos.put("cabecera", "Aviso");
        datos.put("titulo", "Nuevo temario");
        datos.put("cuerpo", "<p>Ya está disponible</p>");
        datos.put("sound", "none");
        datos.put("color", "#1565C0");
        datos.put("callback", "true");
        Robolectric.setupService(GetMessageService.class).onMessageReceived(mensaje(datos));

        // The row is read back right after onMessageReceived returns, newest first, with activa 1
        // so it counts as unread.
        MensajeDto guardado = dao.seleccionarMensajes(db).get(0);
        assertEquals("Nuevo temario", guardado.getTitulo());
        assertEquals(1, guardado.getActiva());
        // Exactly one system notification is posted, titled with the message's titulo.
        List<Notification> avisos = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, avisos.size());
        assertEquals("Nuevo temario", avisos.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The broadcast and the server log are polled because they arrive after the call returns.
        Apoyo.esperarQue(() -> anunciados.contains(guardado.getIdNotificacion()));
        Apoyo.esperarQue(() -> servidor.registros().stream().anyMatch(r -> "incoming_message".equals(r.get("tipoLog"))));
    }

    @Test
    public void ordenesDeTemaYTokenNuevoNoGuardanMensajes() throws Exception {
        // Subscribes first so the unsubscribe order has a topic to remove.
        FirebaseMessaging.getInstance().subscribeToTopic("1.0.8");
        Map<String, String> datos = new HashMap<>();
        datos.put("suscribe", "ofertas");
        datos.put("unsuscribe", "1.0.8");
        GetMessageService servicio = Robolectric.setupService(GetMessageService.class);
        // A data message holding only suscribe and unsuscribe changes topics and nothing else: one
        // row (the welcome one) and no system notification.
        servicio.onMessageReceived(mensaje(datos));

        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("ofertas"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("1.0.8"));
        assertEquals(1, dao.seleccionarMensajes(db).size());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        // The new token replaces the one in ExamenSingleton and is reported to the server as a
        // change_token log.
        servicio.onNewToken("token-2");
        assertEquals("token-2", ExamenSingleton.getSingleton().getTokenFireBase());
        Apoyo.esperarQue(() -> servidor.registros().stream().anyMatch(r -> "change_token".equals(r.get("tipoLog"))));
    }

    @Test
    public void noLeidasOrdenYBorradoDeNotificaciones() {
        // Two inserts plus the welcome row make 3 active rows; selection lists the newest first,
        // so B comes before A.
        long primero = dao.insertarNotificacion(nuevo("A"), db);
        long segundo = dao.insertarNotificacion(nuevo("B"), db);
        assertEquals(3, dao.contarActivas(db));
        List<MensajeDto> mensajes = dao.seleccionarMensajes(db);
        assertEquals("B", mensajes.get(0).getCabecera());
        assertEquals("A", mensajes.get(1).getCabecera());

        // insertarNotificacion returns a long id while marcarLeida and eliminarNotificacion take
        // an int, hence the casts.
        dao.marcarLeida((int) primero, db);
        assertEquals(2, dao.contarActivas(db));
        dao.eliminarNotificacion((int) segundo, db);
        // After deleting B, the welcome row and A remain, with A first as the newer.
        assertEquals(2, dao.seleccionarMensajes(db).size());
        assertEquals("A", dao.seleccionarMensajes(db).get(0).getCabecera());
        // A null id deletes every row, so both the list and the active count drop to zero.
        dao.eliminarNotificacion(null, db);
        assertTrue(dao.seleccionarMensajes(db).isEmpty());
        assertEquals(0, dao.contarActivas(db));
    }

    private ActivityController<LobbyActivity> abrirBandeja() {
        // Builds the lobby, switches to the notifications tab and drains the main looper, so the
        // fragment is attached before the caller looks up listaMensajes; the controller is
        // returned so a test can pause and resume the lobby.
        ActivityController<LobbyActivity> controlador = Robolectric.buildActivity(LobbyActivity.class).setup();
        ((BottomNavigationView) controlador.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_notificaciones);
        shadowOf(Looper.getMainLooper()).idle();
        return controlador;
    }

    private static RemoteMessage mensaje(Map<String, String> datos) {
        // Wraps the data map in a RemoteMessage built for 'app', as the service receives it.
        return new RemoteMessage.Builder("app").setData(datos).build();
    }

    private static MensajeDto nuevo(String cabecera) {
        MensajeDto mensaje = new MensajeDto();
        mensaje.setCabecera(cabecera);
        return mensaje;
    }

    private static String texto(View vista, int id) {
        // Reads the text of the TextView with that id under the given view; a wrong id fails with
        // an exception instead of returning empty text.
        return ((TextView) vista.findViewById(id)).getText().toString();
    }
}

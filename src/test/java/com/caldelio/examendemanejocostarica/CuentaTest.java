/*
 * Drives the sign-in, profile, ranking, FAQ and log flows under Robolectric against a local
 * ServicioWeb listening on BASE_URL's port. Each test starts from cleared singletons and a fresh
 * server. When a user is needed it signs in through entrar, and it seeds scores by posting
 * straight to notas.php with http. It then checks screens, toasts, dialogs and the requests the
 * server recorded. Background work is awaited with Apoyo.esperarQue, which idles the main looper
 * until a condition holds or ten seconds pass.
 */
package com.caldelio.examendemanejocostarica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caldelio.examendemanejocostarica.database.ExamenDbHelper;
import com.caldelio.examendemanejocostarica.dialogos.DialogoPerfil;
import com.caldelio.examendemanejocostarica.dto.LogExamen;
import com.caldelio.examendemanejocostarica.dto.RankingDTO;
import com.caldelio.examendemanejocostarica.examendemanejosv.LoginActivity;
import com.caldelio.examendemanejocostarica.examendemanejosv.PerfilActivity;
import com.caldelio.examendemanejocostarica.examendemanejosv.PreguntasFrecuentesActivity;
import com.caldelio.examendemanejocostarica.examendemanejosv.PruebaLibre;
import com.caldelio.examendemanejocostarica.fragments.HomeFragment;
import com.caldelio.examendemanejocostarica.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.squareup.picasso.PicassoProvider;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servicioweb.ServicioWeb;

/** Sign-in, profile, ranking, FAQ and the web-service log, against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CuentaTest {

    /**
     * Values of the fromActivity extra that PerfilActivity receives. The ranking test checks that
     * the ranking screen sends RANKING.
     */
    private static final String MAIN = "com.caldelio.examendemanejocostarica.examendemanejosv.MAIN";
    private static final String RANKING = "com.caldelio.examendemanejocostarica.examendemanejosv.Ranking";
    /**
     * Reassigned by tests that stop the server and start a new one, so tearDown always stops
     * whichever server is current.
     */
    private ServicioWeb server;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Singletons and the login state are cleared before the server starts. Picasso's provider is
     * set up by hand because Robolectric does not start manifest providers.
     */
    @Before
    public void setUp() throws Exception {
        Apoyo.reiniciar();
        server = Apoyo.servidor();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        server.detener();
        // Logs out after each test so an access token set here does not carry into the next test.
        LoginManager.getInstance().logOut();
    }

    // ---- 10. Login ----

    @Test
    public void loginFacebookRegistraUsuarioYAbreLobby() throws Exception {
        // entrar returns the intent of the activity that login started, which must be the lobby.
        assertEquals(LobbyActivity.class.getName(), entrar("u1", "Ana Mora").getComponent().getClassName());
        // iniciousuario.php's answer is logged as "login"
        Map<String, String> log = esperarLog("login");
        // The log's info field carries iniciousuario.php's JSON reply as text, with objeto holding
        // the user id.
        JSONObject respuesta = new JSONObject(log.get("info"));
        assertEquals("u1", respuesta.getString("objeto"));
        assertEquals("Usuario registrado", respuesta.getString("comentario"));
        // the name sent at sign-in is the one the ranking shows
        http("notas.php", "user_id=u1&tipoPrueba=CAP1&nota=9&tiempo=30");
        assertTrue(http("ranking.php", null).contains("\"nombre\":\"Ana Mora\""));
    }

    @Test
    public void loginSinCuentaMuestraError() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnInitFacebook).performClick();
        // The toast appears after the failed login attempt completes, so the test waits for it
        // instead of reading it at once.
        Apoyo.esperarQue(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Algo salió mal! Activa el wifi o datos moviles y vuelve a intentarlo",
                ShadowToast.getTextOfLatestToast());
        // A failed sign-in leaves the user on the login screen: no activity is started and the
        // login activity is not finishing.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginConPeticionDePerfilFallidaAbreLobby() throws Exception {
        // The token is withdrawn as soon as sign-in sets it, so the profile request fails.
        ProfileTracker retiro = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile anterior, Profile actual) {
                if (actual != null) AccessToken.setCurrentAccessToken(null);
            }
        };
        try {
            assertEquals(LobbyActivity.class.getName(), entrar("u1", "Ana Mora").getComponent().getClassName());
        } finally {
            // Stopped in finally so this tracker cannot clear tokens in later tests, even if the
            // assertion fails.
            retiro.stopTracking();
        }
    }

    @Test
    public void invitadoRegistraLogYAbreLobby() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnInvitado).performClick();
        assertEquals(LobbyActivity.class.getName(), Apoyo.siguienteActividad().getComponent().getClassName());
        assertEquals("Inicio sesion como invitado", esperarLog("login").get("info"));
        // Guest sign-in sets no access token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    // ---- 11. Profile ----

    @Test
    public void perfilMuestraPosicionYNotas() throws Exception {
        entrar("u1", "Ana Mora");
        // tiempo is in seconds: 150 is shown as 150 / 60 = 2.5min, and nota 10 is shown as 10.0.
        http("notas.php", "user_id=u1&tipoPrueba=CAP1&nota=10&tiempo=150");
        Activity perfil = abrirPerfil(new Intent().putExtra("fromActivity", MAIN));
        Apoyo.esperarQue(() -> perfil.findViewById(R.id.layContenedor).getVisibility() == View.VISIBLE);
        // Only u1 has a score, so its position is 1 and the first-place trophy is visible.
        assertEquals("1", texto(perfil, R.id.txtPosicion));
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.trofeoLugar).getVisibility());
        assertEquals("10.0", texto(perfil, R.id.txtNotaCap1));
        assertEquals("2.5min", texto(perfil, R.id.txtTiempoCap1));
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.trofeoCap1).getVisibility());
        assertEquals("Ana Mora", texto(perfil, R.id.txtUserName));
    }

    @Test
    public void perfilQueLlegaDespuesDeAbrirPideLasNotas() throws Exception {
        // The score is posted before any sign-in, so the profile can only show it once it learns
        // the user id from the profile set later.
        http("notas.php", "user_id=u1&tipoPrueba=CAP1&nota=10&tiempo=150");
        // The token is set without a profile, so PerfilActivity opens first and
        // Profile.setCurrentProfile afterwards has to trigger the score request.
        AccessToken.setCurrentAccessToken(new AccessToken(new JSONObject().put("id", "u1")));
        Activity perfil = abrirPerfil(new Intent().putExtra("fromActivity", MAIN));
        Profile.setCurrentProfile(new Profile("u1", "Ana", "Mora", "Ana Mora"));
        Apoyo.esperarQue(() -> "10.0".equals(texto(perfil, R.id.txtNotaCap1)));
        assertEquals("Ana Mora", texto(perfil, R.id.txtUserName));
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.layContenedor).getVisibility());
    }

    @Test
    public void perfilSinNotasMuestraComentarioDelServidor() throws Exception {
        // No score is posted for u1, so notas.php answers with a comment, and DialogoPerfil shows
        // it in txtError.
        entrar("u1", "Ana Mora");
        PerfilActivity perfil = abrirPerfil(new Intent().putExtra("fromActivity", MAIN));
        DialogoPerfil[] dialogo = new DialogoPerfil[1];
        // The dialog fragment is added when the reply arrives, so the test waits until the
        // fragment exists and has built its dialog.
        Apoyo.esperarQue(() -> {
            for (Fragment f : perfil.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogoPerfil) dialogo[0] = (DialogoPerfil) f;
            }
            return dialogo[0] != null && dialogo[0].getDialog() != null;
        });
        assertEquals("El usuario aun no tiene notas registradas",
                ((TextView) dialogo[0].getDialog().findViewById(R.id.txtError)).getText().toString());
    }

    @Test
    public void perfilQueRespondeTrasSalirMuestraElAvisoAlVolver() throws Exception {
        entrar("u1", "Ana Mora");
        ActivityController<PerfilActivity> controlador;
        // The stand-in answers under its own lock: holding it keeps the reply back until the
        // screen has stopped.
        synchronized (server) {
            controlador = Robolectric.buildActivity(PerfilActivity.class,
                    new Intent(app, PerfilActivity.class).putExtra("fromActivity", MAIN)).setup();
            controlador.pause().stop();
        }
        PerfilActivity perfil = controlador.get();
        // Waits until the reply has been handled while the screen is stopped; the fragment list
        // becomes non-empty before start and resume.
        Apoyo.esperarQue(() -> !perfil.getSupportFragmentManager().getFragments().isEmpty());
        controlador.start().resume();
        DialogoPerfil dialogo = (DialogoPerfil) perfil.getSupportFragmentManager().getFragments().get(0);
        // The dialog is only required to be showing after the screen is back in the foreground.
        Apoyo.esperarQue(() -> dialogo.getDialog() != null && dialogo.getDialog().isShowing());
        assertEquals("El usuario aun no tiene notas registradas",
                ((TextView) dialogo.getDialog().findViewById(R.id.txtError)).getText().toString());
    }

    @Test
    public void cerrarSesionVuelveAlLogin() throws Exception {
        entrar("u1", "Ana Mora");
        Activity perfil = abrirPerfil(new Intent().putExtra("fromActivity", MAIN));
        perfil.findViewById(R.id.btnCerrar).performClick();
        // Closing the session first asks for confirmation in an AlertDialog, and its positive
        // button carries out the sign-out.
        Apoyo.esperarQue(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), Apoyo.siguienteActividad().getComponent().getClassName());
        // Sign-out clears the token and sends a log request with tipoLog logout.
        assertNull(AccessToken.getCurrentAccessToken());
        esperarLog("logout");
    }

    // ---- 12. Ranking ----

    @Test
    public void rankingListaUsuariosYAbrePerfil() throws Exception {
        // b2 has nota 8 in 50 and a1 has nota 10 in 100. a1 ranks first, so a higher nota beats a
        // shorter time here.
        http("notas.php", "user_id=b2&nombre=Beto&tipoPrueba=CAP1&nota=8&tiempo=50");
        http("notas.php", "user_id=a1&nombre=Ana&tipoPrueba=CAP1&nota=10&tiempo=100");
        LobbyActivity lobby = abrirRanking();
        RecyclerView lista = lobby.findViewById(R.id.listaRanking);
        Apoyo.esperarQue(() -> lista.getChildCount() == 2);
        // The first two visible texts of each row are the position and the name.
        assertEquals(List.of("1", "Ana"), Apoyo.textosVisibles(lista.getChildAt(0)).subList(0, 2));
        assertEquals(List.of("2", "Beto"), Apoyo.textosVisibles(lista.getChildAt(1)).subList(0, 2));
        // With two users, the second-place picture and trophy are shown.
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.imgSegundoLugar).getVisibility());
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.trofeoSegundoLugar).getVisibility());

        // Tapping the second row opens the profile of user b2.
        lista.getChildAt(1).performClick();
        Intent intent = Apoyo.siguienteActividad();
        assertEquals(PerfilActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(RANKING, intent.getStringExtra("fromActivity"));
        // the extra crosses a process boundary on a device: parcel it as Android does
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent recibido = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // Without the app's class loader, the RankingDTO extra cannot be unmarshalled from the
        // rebuilt intent.
        recibido.setExtrasClassLoader(RankingDTO.class.getClassLoader());
        assertEquals("b2", recibido.<RankingDTO>getParcelableExtra("userId").getUserId());
        // the profile of that user, not the signed-in one's
        Activity perfil = abrirPerfil(recibido);
        Apoyo.esperarQue(() -> "8.0".equals(texto(perfil, R.id.txtNotaCap1)));
        assertEquals("Beto", texto(perfil, R.id.txtUserName));
        assertEquals("2", texto(perfil, R.id.txtPosicion));
        // Viewing another user's profile hides the sign-out button.
        assertEquals(View.GONE, perfil.findViewById(R.id.btnCerrar).getVisibility());
        // the click log names the tapped user
        String clickLog = esperarLog(r -> r.get("info").startsWith("Se dio click")).get("info");
        assertTrue(clickLog, clickLog.contains("b2") && clickLog.contains("Beto"));
    }

    @Test
    public void rankingSinServidorMuestraErrorYReintenta() throws Exception {
        // Stopping the server before the ranking opens makes its request fail and shows the error
        // views.
        server.detener();
        LobbyActivity lobby = abrirRanking();
        Apoyo.esperarQue(() -> lobby.findViewById(R.id.imgError).getVisibility() == View.VISIBLE
                && lobby.findViewById(R.id.txtError).getVisibility() == View.VISIBLE);
        // A new server on the same port, given a score; clicking imgError then retries and loads a
        // one-row list.
        server = Apoyo.servidor();
        http("notas.php", "user_id=a1&nombre=Ana&tipoPrueba=CAP1&nota=10&tiempo=100");
        lobby.findViewById(R.id.imgError).performClick();
        RecyclerView lista = lobby.findViewById(R.id.listaRanking);
        Apoyo.esperarQue(() -> lista.getChildCount() == 1);
        assertEquals("Ana", Apoyo.textosVisibles(lista.getChildAt(0)).get(1));
        assertEquals(View.GONE, lobby.findViewById(R.id.imgError).getVisibility());
    }

    // ---- 13. FAQ ----

    @Test
    public void faqCargaPaginaDelServidor() throws Exception {
        Activity faq = Robolectric.buildActivity(PreguntasFrecuentesActivity.class).setup().get();
        WebView web = faq.findViewById(R.id.webView);
        Apoyo.esperarQue(() -> web.getVisibility() == View.VISIBLE);
        // The WebView loads BASE_URL followed by faqs.php.
        assertEquals(app.getString(R.string.BASE_URL) + "faqs.php", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void faqConErrorDeLaPaginaMuestraErrorYReintenta() throws Exception {
        Activity faq = Robolectric.buildActivity(PreguntasFrecuentesActivity.class).setup().get();
        WebView web = faq.findViewById(R.id.webView);
        Apoyo.esperarQue(() -> web.getVisibility() == View.VISIBLE);
        WebViewClient cliente = shadowOf(web).getWebViewClient();
        // A failed image inside the page leaves the page as it is.
        cliente.onReceivedError(web, solicitud(false), errorDeRed());
        assertEquals(View.VISIBLE, web.getVisibility());
        // A failed page shows the error, whose image tries again.
        cliente.onReceivedError(web, solicitud(true), errorDeRed());
        assertEquals(View.VISIBLE, faq.findViewById(R.id.imgError).getVisibility());
        // Once the page error shows, the progress bar is hidden.
        assertEquals(View.GONE, faq.findViewById(R.id.pbFaqs).getVisibility());
        faq.findViewById(R.id.imgError).performClick();
        Apoyo.esperarQue(() -> web.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, faq.findViewById(R.id.imgError).getVisibility());
    }

    @Test
    public void faqSinServidorMuestraErrorYReintenta() throws Exception {
        // With no server, the page cannot load, so the error views show and the WebView stays
        // hidden.
        server.detener();
        Activity faq = Robolectric.buildActivity(PreguntasFrecuentesActivity.class).setup().get();
        WebView web = faq.findViewById(R.id.webView);
        Apoyo.esperarQue(() -> faq.findViewById(R.id.imgError).getVisibility() == View.VISIBLE
                && faq.findViewById(R.id.txtError).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, web.getVisibility());
        server = Apoyo.servidor();
        faq.findViewById(R.id.imgError).performClick();
        Apoyo.esperarQue(() -> web.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.BASE_URL) + "faqs.php", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, faq.findViewById(R.id.txtError).getVisibility());
    }

    // ---- 15. Web-service log, score upload ----

    @Test
    public void logGuardaIdPadreYLoEnviaDespues() throws Exception {
        // insertarLogWs posts to log.php in the background. The first entry has no parent, so it
        // sends an empty idlogpadre.
        Utils.insertarLogWs(new LogExamen("primero", "info"), app);
        Apoyo.esperarQue(() -> server.registros().size() == 1);
        Map<String, String> primero = server.registros().get(0);
        assertEquals("primero", primero.get("info"));
        assertEquals("info", primero.get("tipoLog"));
        assertEquals("", primero.get("idlogpadre"));
        // The id the server assigned is saved under idlogpadre in the LOG_ID preferences, and the
        // next entry sends that id as its parent.
        Apoyo.esperarQue(() -> primero.get("id").equals(
                app.getSharedPreferences("LOG_ID", 0).getString("idlogpadre", "")));

        Utils.insertarLogWs(new LogExamen("segundo", "error"), app);
        Apoyo.esperarQue(() -> server.registros().size() == 2);
        Map<String, String> segundo = server.registros().get(1);
        assertEquals("segundo", segundo.get("info"));
        assertEquals("error", segundo.get("tipoLog"));
        assertEquals(primero.get("id"), segundo.get("idlogpadre"));
    }

    @Test
    public void notaSeSubeAlTerminarUnaPruebaConSesion() throws Exception {
        entrar("u1", "Ana Mora");
        SQLiteDatabase db = new ExamenDbHelper(app).getWritableDatabase();
        // Ten questions in category 10, each with respCorrecta 1; Apoyo.pregunta gives them
        // answers "<id>-1" to "<id>-4".
        for (int i = 1; i <= 10; i++) {
            Apoyo.pregunta(db, 1000 + i, 10, 1);
        }
        Intent intent = new Intent(app, PruebaLibre.class).putExtra("TipoExamen", HomeFragment.TIPO_PRUEBA.CAP10);
        Activity prueba = Robolectric.buildActivity(PruebaLibre.class, intent).setup().get();
        for (int i = 0; i < 10; i++) {
            // Option A is chosen on the first nine questions and option B on the last, and the
            // test expects an uploaded nota of 9.0.
            prueba.findViewById(i < 9 ? R.id.btnOpcionA : R.id.btnOpcionB).performClick();
            prueba.findViewById(R.id.fab).performClick();
            prueba.findViewById(R.id.fab).performClick();
        }
        Apoyo.esperarQue(() -> {
            try {
                // Polls the scores of u1 until the CAP10 entry with nota 9.0 appears. A failed
                // request counts as not yet, so a slow upload only means another try.
                return http("notas.php?user_id=u1", null).contains("{\"tipoPrueba\":\"CAP10\",\"nota\":9.0,");
            } catch (Exception e) {
                return false;
            }
        });
    }

    // ---- helpers ----

    /** Signs in through LoginActivity's Facebook button; returns the activity it started. */
    private Intent entrar(String id, String nombre) throws Exception {
        // Splits the name at spaces and uses parts 0 and 1, so nombre must hold at least two words
        // or the index throws.
        LoginManager.setTestAccount(new JSONObject().put("id", id).put("name", nombre)
                .put("first_name", nombre.split(" ")[0]).put("last_name", nombre.split(" ")[1]));
        Robolectric.buildActivity(LoginActivity.class).setup().get()
                .findViewById(R.id.btnInitFacebook).performClick();
        // The activity started after the login click, which is the lobby on success.
        return Apoyo.siguienteActividad();
    }

    private PerfilActivity abrirPerfil(Intent intent) {
        // setClass points the intent at PerfilActivity whatever its component was, and keeps its
        // extras.
        return Robolectric.buildActivity(PerfilActivity.class, intent.setClass(app, PerfilActivity.class)).setup().get();
    }

    private LobbyActivity abrirRanking() throws Exception {
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class).setup().get();
        // Opens the ranking through the bottom navigation and waits for its list view to exist.
        lobby.findViewById(R.id.navigation_ranking).performClick();
        Apoyo.esperarQue(() -> lobby.findViewById(R.id.listaRanking) != null);
        return lobby;
    }

    /**
     * Only isForMainFrame varies, which lets the FAQ test send a failed sub-resource or a failed
     * page through the same client.
     */
    private WebResourceRequest solicitud(boolean principal) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(app.getString(R.string.BASE_URL) + "faqs.php"); }
            public boolean isForMainFrame() { return principal; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private static WebResourceError errorDeRed() {
        return new WebResourceError() {
            // A host-lookup failure, as a missing network would produce.
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Map<String, String> esperarLog(String tipo) throws Exception {
        // Matches log requests by their tipoLog field.
        return esperarLog(r -> tipo.equals(r.get("tipoLog")));
    }

    /** Waits for the first log.php request that matches, and returns it. */
    private Map<String, String> esperarLog(Predicate<Map<String, String>> cumple) throws Exception {
        Apoyo.esperarQue(() -> server.registros().stream().anyMatch(cumple));
        // Returns the first match in the order the server recorded its requests.
        return server.registros().stream().filter(cumple).findFirst().get();
    }

    /** GET (form == null) or form POST to the stand-in; returns the body. */
    private String http(String ruta, String form) throws Exception {
        // The connection sends GET unless output is enabled. setDoOutput(true) turns it into a
        // POST carrying the form body.
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.BASE_URL) + ruta).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // A status of 400 or above makes getInputStream throw, so callers get an exception instead
        // of an error body.
        try {
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }
}

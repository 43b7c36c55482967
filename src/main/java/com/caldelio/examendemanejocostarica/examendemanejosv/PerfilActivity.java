/*
 * Shows a user's profile for the driving exam app: photo, name, ranking position, and a grade and
 * time for each test type (ten chapters, the simulator and the free test). onCreate reads the
 * origin from the intent. For the Ranking origin it shows the RankingDTO passed in and hides
 * logout; for other origins it uses the current Facebook profile. init binds the views and calls
 * updateUI to fill the header. obtenerNotasUsuario then asks notas.php for the grades, and
 * cargarInfoUsuario writes the JSON reply into the views and reveals the content container. Every
 * failure path ends in mostrarDialogo, and back navigation rebuilds LobbyActivity only for the
 * default MAIN origin.
 */
package com.caldelio.examendemanejocostarica.examendemanejosv;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.caldelio.examendemanejocostarica.LobbyActivity;
import com.caldelio.examendemanejocostarica.R;
import com.caldelio.examendemanejocostarica.dialogos.DialogoPerfil;
import com.caldelio.examendemanejocostarica.dto.LogExamen;
import com.caldelio.examendemanejocostarica.dto.RankingDTO;
import com.caldelio.examendemanejocostarica.dto.ResultadosDTO;
import com.caldelio.examendemanejocostarica.fragments.HomeFragment;
import com.caldelio.examendemanejocostarica.interfaces.InitElementsAndEvents;
import com.caldelio.examendemanejocostarica.utils.CircleTransform;
import com.caldelio.examendemanejocostarica.utils.Utils;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements InitElementsAndEvents: init binds the views and initEvents attaches the click
 * listeners; this screen is its own click listener for the back and logout buttons.
 */
public class PerfilActivity extends AppCompatActivity implements View.OnClickListener, InitElementsAndEvents {
    ImageView imgPerfil;
    TextView txtNombreUsuario;
    ImageView btnCerrar;
    ImageView btnAtras;
    /**
     * Name of the screen that opened this one, compared with equals in onCreate, updateUI and
     * onBackPressed. A missing or empty extra is replaced by the MAIN name, so it is never null
     * after onCreate, and it must be set before init because updateUI reads it.
     */
    String fromActivity = null;
    /**
     * Set only for the Ranking origin. It supplies the photo URL and name for the header and the
     * user id for the grades request.
     */
    RankingDTO usuarioRanking = null;
    TextView txtPosicion;
    ImageView trofeoLugar;
    /**
     * One trophy, one grade text and one time text per test type, in the same order in all three
     * lines. cargarInfoUsuario fills them through its switch on HomeFragment.TIPO_PRUEBA.
     */
    ImageView trofeoCap1,trofeoCap2,trofeoCap3,trofeoCap4,trofeoCap5,trofeoCap6,trofeoCap7,trofeoCap8,trofeoCap9,trofeoCap10,trofeoSimulador,trofeoPruebaLibre;
    TextView txtNotaCap1,txtNotaCap2,txtNotaCap3,txtNotaCap4,txtNotaCap5,txtNotaCap6,txtNotaCap7,txtNotaCap8,txtNotaCap9,txtNotaCap10,txtNotaSimulador,txtNotaPruebaLibre;
    TextView txtTiempoCap1,txtTiempoCap2,txtTiempoCap3,txtTiempoCap4,txtTiempoCap5,txtTiempoCap6,txtTiempoCap7,txtTiempoCap8,txtTiempoCap9,txtTiempoCap10,txtTiempoSimulador,txtTiempoPruebaLibre;
    /**
     * Created only when a Facebook token exists but no profile is loaded yet. It is stopped in its
     * own callback or in onDestroy.
     */
    private ProfileTracker mProfileTracker;
    /**
     * Loading views. cargarInfoUsuario and mostrarDialogo hide progressBar and txtCargando and
     * show contenedor.
     */
    ProgressBar progressBar;
    TextView txtCargando;
    RelativeLayout contenedor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setNavigationBarColor exists only from API 21 (LOLLIPOP), so older devices keep the
        // default bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.gradiantes_oscuro));
        }
        setContentView(R.layout.activity_perfil);
        //Obtener data
        Intent act = getIntent();
        fromActivity = act.getStringExtra("fromActivity");
        // Any launch without an origin is treated as MAIN, which later makes back navigation open
        // LobbyActivity.
        if (fromActivity == null || "".equals(fromActivity)) {
            fromActivity = "com.caldelio.examendemanejocostarica.examendemanejosv.MAIN";
        } else {
            // The "userId" extra is a RankingDTO, and it is read only for the Ranking origin. For
            // any other origin usuarioRanking stays null.
            if (fromActivity.equals("com.caldelio.examendemanejocostarica.examendemanejosv.Ranking")) {
                usuarioRanking = getIntent().getParcelableExtra("userId");
            }
        }
        // The loading views are bound first because mostrarDialogo uses them whenever a network
        // callback fails.
        initLoad();
        // init must come after fromActivity and usuarioRanking are set, since updateUI reads them.
        // It must also come before the lines below, which touch btnCerrar and start the request
        // whose reply fills the bound views.
        init();
        if (fromActivity.equals("com.caldelio.examendemanejocostarica.examendemanejosv.Ranking")) {
            //Obteniendo notas de un user especifico
            obtenerNotasUsuario(usuarioRanking.getUserId());
            // Logout is hidden because the profile shown belongs to another user, not the
            // signed-in one.
            btnCerrar.setVisibility(View.GONE);
        } else {
            // With no current Facebook profile, no request is sent here. If a token exists, the
            // tracker set up in updateUI sends it once the profile arrives.
            if (Utils.obtenerPerfilFBActual() != null) {
                //Obteniendo notas del user actual
                obtenerNotasUsuario(Utils.obtenerPerfilFBActual().getId());
            }
        }
    }

    /**
     * Binds only the loader and the content container, kept apart from init so they exist before
     * any reply arrives.
     */
    private void initLoad() {
        progressBar= findViewById(R.id.pbPerfil);
        txtCargando= findViewById(R.id.txtCargando);
        contenedor = findViewById(R.id.layContenedor);
    }

    /**
     * Binds every view before calling updateUI, which writes into imgPerfil and txtNombreUsuario,
     * and then initEvents.
     */
    @Override
    public void init() {
        imgPerfil = findViewById(R.id.imgPerfil);
        txtNombreUsuario = findViewById(R.id.txtUserName);
        btnAtras = findViewById(R.id.btnAtras);
        btnCerrar = findViewById(R.id.btnCerrar);
        txtPosicion = findViewById(R.id.txtPosicion);
        trofeoCap1=findViewById(R.id.trofeoCap1);
        trofeoCap2=findViewById(R.id.trofeoCap2);
        trofeoCap3=findViewById(R.id.trofeoCap3);
        trofeoCap4=findViewById(R.id.trofeoCap4);
        trofeoCap5=findViewById(R.id.trofeoCap5);
        trofeoCap6=findViewById(R.id.trofeoCap6);
        trofeoCap7=findViewById(R.id.trofeoCap7);
        trofeoCap8=findViewById(R.id.trofeoCap8);
        trofeoCap9=findViewById(R.id.trofeoCap9);
        trofeoCap10=findViewById(R.id.trofeoCap10);
        trofeoSimulador=findViewById(R.id.trofeoSimulador);
        trofeoPruebaLibre=findViewById(R.id.trofeoLibre);

        txtNotaCap1=findViewById(R.id.txtNotaCap1);
        txtNotaCap2=findViewById(R.id.txtNotaCap2);
        txtNotaCap3=findViewById(R.id.txtNotaCap3);
        txtNotaCap4=findViewById(R.id.txtNotaCap4);
        txtNotaCap5=findViewById(R.id.txtNotaCap5);
        txtNotaCap6=findViewById(R.id.txtNotaCap6);
        txtNotaCap7=findViewById(R.id.txtNotaCap7);
        txtNotaCap8=findViewById(R.id.txtNotaCap8);
        txtNotaCap9=findViewById(R.id.txtNotaCap9);
        txtNotaCap10=findViewById(R.id.txtNotaCap10);
        txtNotaSimulador=findViewById(R.id.txtNotaSimulador);
        txtNotaPruebaLibre=findViewById(R.id.txtNotaLibre);

        txtTiempoCap1=findViewById(R.id.txtTiempoCap1);
        txtTiempoCap2=findViewById(R.id.txtTiempoCap2);
        txtTiempoCap3=findViewById(R.id.txtTiempoCap3);
        txtTiempoCap4=findViewById(R.id.txtTiempoCap4);
        txtTiempoCap5=findViewById(R.id.txtTiempoCap5);
        txtTiempoCap6=findViewById(R.id.txtTiempoCap6);
        txtTiempoCap7=findViewById(R.id.txtTiempoCap7);
        txtTiempoCap8=findViewById(R.id.txtTiempoCap8);
        txtTiempoCap9=findViewById(R.id.txtTiempoCap9);
        txtTiempoCap10=findViewById(R.id.txtTiempoCap10);
        txtTiempoSimulador=findViewById(R.id.txtTiempoSimulador);
        txtTiempoPruebaLibre=findViewById(R.id.txtTiempoLibre);

        trofeoLugar = findViewById(R.id.trofeoLugar);
        updateUI();
        initEvents();
    }

    @Override
    public void initEvents() {
        btnAtras.setOnClickListener(this);
        btnCerrar.setOnClickListener(this);
    }

    private void updateUI() {
        // Spinner shown as the Picasso placeholder while the photo downloads. The stroke of 5 and
        // the radius of 30 are in pixels, and start() sets it spinning.
        final CircularProgressDrawable circular = new CircularProgressDrawable(getApplicationContext());
        circular.setStrokeWidth(5f);
        circular.setCenterRadius(30f);
        circular.start();
        if (fromActivity.equals("com.caldelio.examendemanejocostarica.examendemanejosv.Ranking")) {
            try {
                // A failed download falls back to the error drawable ic_person. The catch handles
                // exceptions thrown while the request is being built, which the error drawable
                // does not cover.
                Picasso.get()
                        .load(usuarioRanking.getUrlFotoPerfil())
                        .placeholder(circular)
                        .error(R.drawable.ic_person)
                        .transform(new CircleTransform())
                        .into(imgPerfil);
            } catch (Exception e) {
                imgPerfil.setImageResource(R.drawable.ic_person);
            }
            txtNombreUsuario.setText(usuarioRanking.getNombre());
        } else {
            // With no token the header keeps its layout defaults.
            if (AccessToken.getCurrentAccessToken() != null) {
                // The token can exist before the profile has loaded. In that case the tracker
                // fills the header and asks for the grades when the profile arrives.
                if (Profile.getCurrentProfile() == null) {
                    // A ProfileTracker begins listening as soon as it is constructed, so no
                    // separate start call is needed.
                    mProfileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            // Asks for a 300 by 300 picture, loaded the same way as the Ranking
                            // branch and cut to a circle by CircleTransform.
                            Uri uri = currentProfile.getProfilePictureUri(300, 300);
                            try {
                                Picasso.get()
                                        .load(uri)
                                        .placeholder(circular)
                                        .error(R.drawable.ic_person)
                                        .transform(new CircleTransform())
                                        .into(imgPerfil);
                            } catch (Exception e) {
                                imgPerfil.setImageResource(R.drawable.ic_person);
                            }
                            // Name shown as first and last name joined by one space.
                            txtNombreUsuario.setText(String.format("%s %s", currentProfile.getFirstName(), currentProfile.getLastName()));
                            //Obteniendo notas del user actual
                            obtenerNotasUsuario(currentProfile.getId());
                            // Stops after the first profile arrives, so the header and the request
                            // run once.
                            mProfileTracker.stopTracking();
                        }
                    };
                } else {
                    // Profile already loaded: the header is filled at once, and onCreate has
                    // already started the grades request.
                    Profile profile = Profile.getCurrentProfile();
                    Uri uri = profile.getProfilePictureUri(300, 300);
                    try {
                        Picasso.get()
                                .load(uri)
                                .placeholder(circular)
                                .error(R.drawable.ic_person)
                                .transform(new CircleTransform())
                                .into(imgPerfil);
                    } catch (Exception e) {
                        imgPerfil.setImageResource(R.drawable.ic_person);
                    }
                    txtNombreUsuario.setText(String.format("%s %s", profile.getFirstName(), profile.getLastName()));
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // A tracker still waiting for the profile would keep this screen and its views alive.
        if (mProfileTracker != null) mProfileTracker.stopTracking();
        super.onDestroy();
    }

    /**
     * Routes both buttons. Logout asks for confirmation first, and back uses the same path as the
     * system back key.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCerrar:
                MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this)
                        .setMessage(getResources().getString(R.string.on_close_session))
                        .setTitle(getResources().getString(R.string.on_close_session_title))
                        .setPositiveButton(getResources().getString(R.string.on_close_session_si), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Registro de logout
                                Utils.insertarLogWs(new LogExamen("Se ha cerrado sesion", "logout"),PerfilActivity.this);
                                // Logs a "logout" entry through the web service, then ends the
                                // Facebook session before the login screen opens.
                                LoginManager.getInstance().logOut();
                                Intent i = new Intent(PerfilActivity.this, LoginActivity.class);
                                // CLEAR_TOP removes the activities above LoginActivity if it is
                                // already in the task. finish then closes this screen so back
                                // cannot return to it.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.on_close_session_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining does nothing more; the dialog closes itself on either
                                // button.
                                return;
                            }
                        });
                dialog.show();
                break;
            case R.id.btnAtras:
                onBackPressed();
                break;

            // Clicks from any other view are ignored.
            default:
        }
    }

    /**
     * From MAIN this screen starts LobbyActivity and closes. From any other origin, such as
     * Ranking, it only closes and returns to the screen beneath it.
     */
    @Override
    public void onBackPressed() {
        if (fromActivity.equals("com.caldelio.examendemanejocostarica.examendemanejosv.MAIN")) {
            Intent regresar = new Intent(this, LobbyActivity.class);
            startActivity(regresar);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Builds the URL by replacing ":id" with the user id as given. For example, id "123" becomes
     * BASE_URL + "notas.php?user_id=123". A new Volley queue is made for each call.
     */
    private void obtenerNotasUsuario(String userId) {
        RequestQueue queue = Volley.newRequestQueue(this);
        String endpoint = "notas.php?user_id=:id";
        String endpointFinal = endpoint.replace(":id", userId);
        String url = getString(R.string.BASE_URL) + endpointFinal;
        StringRequest solicitud = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Volley delivers the reply on the main thread, so the views can be updated
                    // here. Any exception from parsing or filling the views shows the dialog with
                    // a null message and sends an error log entry.
                    cargarInfoUsuario(response);
                } catch (Exception e) {
                    mostrarDialogo(null);
                    Utils.insertarLogWs(new LogExamen("Error al en perfil " + e.getMessage(), "error"),PerfilActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures take the same path as a bad reply: a generic dialog
                // and an error log entry.
                mostrarDialogo(null);
                Utils.insertarLogWs(new LogExamen("Error al en perfil " + error.getMessage(), "error"),PerfilActivity.this);
            }
        });
        queue.add(solicitud);
    }

    /**
     * Expects JSON holding a boolean "exito", plus "posicion", an "objeto" array and "comentario".
     * A missing "exito" throws JSONException, and the caller handles it. The loader is cleared on
     * success here, and on every other path through mostrarDialogo.
     */
    private void cargarInfoUsuario(String response) throws Exception {
        JSONObject respuestaJson = new JSONObject(response);
        boolean exito = respuestaJson.getBoolean("exito");
        if (exito) {
            //Obteniendo posicion
            if (!respuestaJson.isNull("posicion")) {
                // The position is shown exactly as the server sends it, before any attempt to read
                // it as a number.
                txtPosicion.setText(respuestaJson.getString("posicion"));
                try {
                    // getInt accepts a number or a numeric string. Positions 1, 2 and 3 get gold,
                    // silver and bronze, and other numbers leave trofeoLugar as laid out. A
                    // non-numeric value throws, and the catch then makes the trophy invisible.
                    int posicion = respuestaJson.getInt("posicion");
                    switch (posicion) {
                        case 1:
                            trofeoLugar.setImageResource(R.drawable.ic_trofeo_oro);
                            trofeoLugar.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            trofeoLugar.setImageResource(R.drawable.ic_trofeo_plata);
                            trofeoLugar.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            trofeoLugar.setImageResource(R.drawable.ic_trofeo_bronce);
                            trofeoLugar.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    trofeoLugar.setVisibility(View.INVISIBLE);
                }
            } else {
                // isNull is true both for a missing key and for JSON null, and either one shows
                // N/A.
                txtPosicion.setText("N/A");//no tiene lugar en el ranking
            }
            if (!respuestaJson.isNull("objeto")) {
                JSONArray objeto = respuestaJson.getJSONArray("objeto");
                for (int i = 0; i < objeto.length(); i++) {
                    // Each array element is turned back into its JSON text with getString, then
                    // parsed into a ResultadosDTO by Gson.
                    Gson gson = new Gson();
                    String resultado = objeto.getString(i);
                    ResultadosDTO result = gson.fromJson(resultado, ResultadosDTO.class);
                    // valueOf throws on a name that is not in the enum. That ends the loop, so
                    // rows already written stay, and the caller shows the generic dialog.
                    HomeFragment.TIPO_PRUEBA tipoPrueba = HomeFragment.TIPO_PRUEBA.valueOf(result.getTipoPrueba());
                    String tiempo = "";
                    // Times are in seconds. At 60 or more they are shown in minutes, divided with
                    // rounding mode 1 (ROUND_DOWN) at the scale of the original value. For
                    // example, 90.0 becomes 1.5min and 125.0 becomes 2.0min, while 45.0 below 60
                    // becomes 45.0seg.
                    if(result.getTiempo().compareTo(60D)>=0){
                        tiempo = BigDecimal.valueOf(result.getTiempo()).divide(new BigDecimal(60),1).toString()+"min";
                    }else{
                        tiempo = result.getTiempo()+"seg";
                    }
                    // Each entry writes its own row. If the same test type appears twice, the
                    // later entry overwrites the texts, and a trophy once shown is never hidden
                    // again.
                    switch (tipoPrueba) {
                        case CAP1:
                            txtNotaCap1.setText(String.valueOf(result.getNota()));
                            txtTiempoCap1.setText(tiempo);
                            // The trophy needs an exact 10, so a grade of 9.99 shows no trophy.
                            if(result.getNota().compareTo(10D)==0){
                                trofeoCap1.setVisibility(View.VISIBLE);
                            }
                            break;
                        case CAP2:
                            txtNotaCap2.setText(String.valueOf(result.getNota()));
                            txtTiempoCap2.setText(tiempo);
                            if(result.getNota().compareTo(10D)==0){
                                trofeoCap2.setVisibility(View.VISIBLE);
                            }
                            break;
                        case CAP3:
                            txtNotaCap3.setText(String.valueOf(result.getNota()));
                            txtTiempoCap3.setText(tiempo);
                            if(result.getNota().compareTo(10D)==0){
                                trofeoCap3.setVisibility(View.VISIBLE);
                            }
                            break;
                        case CAP4:
                            txtNotaCap4.setText(String.valueOf(result.getNota()));
                            txtTiempoCap4.setText(tiempo);
                            if(result.getNota().compareTo(10D)==0){
                                trofeoCap4.setVisibility(View.VISIBLE);
                            }
                            break;
                        case CAP5:
                            txtNotaCap5.setText(String.valueOf(result.getNota()));
                            txtTiempoCap5.setText(tiempo);
                            if(result.getNota().compareTo(10D)==0){
                                trofeoCap5.setVisibility(View.VISIBLE);
                            }
                            break;
                        case CAP6:
                            txtNotaCap6.setText(String.valueOf(result.getNota()));
                            txtTiempoCap6.setText(tiempo);
                            if(result.getNota().compareTo(10D)==0){
                                trofeoCap6.setVisibility(View.VISIBLE);
                            }
                            break;
                        case CAP7:
                            txtNotaCap7.setText(String.valueOf(result.getNota()));
                            txtTiempoCap7.setText(tiempo);
                            if(result.getNota().compareTo(10D)==0){
                                trofeoCap7.setVisibility(View.VISIBLE);
                            }
                            break;
                        case CAP8:
                            txtNotaCap8.setText(String.valueOf(result.getNota()));
                            txtTiempoCap8.setText(tiempo);
                            if(result.getNota().compareTo(10D)==0){
                                trofeoCap8.setVisibility(View.VISIBLE);
                            }
                            break;
                        case CAP9:
                            txtNotaCap9.setText(String.valueOf(result.getNota()));
                            txtTiempoCap9.setText(tiempo);
                            if(result.getNota().compareTo(10D)==0){
                                trofeoCap9.setVisibility(View.VISIBLE);
                            }
                            break;
                        case CAP10:
                            txtNotaCap10.setText(String.valueOf(result.getNota()));
                            txtTiempoCap10.setText(tiempo);
                            if(result.getNota().compareTo(10D)==0){
                                trofeoCap10.setVisibility(View.VISIBLE);
                            }
                            break;
                        case LIBRE:
                            txtNotaPruebaLibre.setText(String.valueOf(result.getNota()));
                            txtTiempoPruebaLibre.setText(tiempo);
                            if(result.getNota().compareTo(10D)==0){
                                trofeoPruebaLibre.setVisibility(View.VISIBLE);
                            }
                            break;
                        case SIMULADOR:
                            txtNotaSimulador.setText(String.valueOf(result.getNota()));
                            txtTiempoSimulador.setText(tiempo);
                            if(result.getNota().compareTo(10D)==0){
                                trofeoSimulador.setVisibility(View.VISIBLE);
                            }
                            break;
                        // Enum values without a row on this screen are skipped.
                        default:
                            break;
                    }
                }
                // Reached only when every entry was parsed and shown. An exception part way
                // through leaves the loader visible for mostrarDialogo to clear.
                progressBar.setVisibility(View.GONE);
                txtCargando.setVisibility(View.GONE);
                contenedor.setVisibility(View.VISIBLE);
            } else {
                // A successful reply with no results shows the server's "comentario" if present,
                // and otherwise a null message.
                if (!respuestaJson.isNull("comentario")) {
                    String mensaje = respuestaJson.getString("comentario");
                    mostrarDialogo(mensaje);
                } else {
                    mostrarDialogo(null);
                }
            }
        } else {
            // A reply with "exito" false is handled the same way, with its "comentario" or a null
            // message.
            if (!respuestaJson.isNull("comentario")) {
                String mensaje = respuestaJson.getString("comentario");
                mostrarDialogo(mensaje);
            } else {
                mostrarDialogo(null);
            }
        }
    }

    /**
     * Hides the loader and shows the content before the dialog, so the screen is not left loading
     * behind it. A null message goes to DialogoPerfil under "mensajeError". The reply may come
     * after the user has left the screen, so the dialog is added allowing state loss: it shows
     * when the screen returns.
     */
    private void mostrarDialogo(String mensaje){
        progressBar.setVisibility(View.GONE);
        txtCargando.setVisibility(View.GONE);
        contenedor.setVisibility(View.VISIBLE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogoPerfil dialogo = new DialogoPerfil();
        Bundle args = new Bundle();
        args.putString("mensajeError", mensaje);
        dialogo.setArguments(args);
        fragmentManager.beginTransaction().add(dialogo, "").commitAllowingStateLoss();
    }
}

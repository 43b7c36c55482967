/*
 * Shows a login screen with two working ways into LobbyActivity: Facebook sign-in and guest entry.
 * onCreate creates the Facebook callback manager, and then init wires the views and click
 * listeners and registers the login callback. A tap on the Facebook button starts the SDK login,
 * and the SDK returns its result through onActivityResult. On success, an asynchronous Graph "me"
 * request is sent and the lobby opens. When that request completes, obtenerInformacion builds a
 * UsuarioDTO and passes it to Utils.insertarLoginUser. Guest entry writes a log record through
 * Utils.insertarLogWs and then opens the lobby.
 */
package com.caldelio.examendemanejocostarica.examendemanejosv;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.caldelio.examendemanejocostarica.BuildConfig;
import com.caldelio.examendemanejocostarica.LobbyActivity;
import com.caldelio.examendemanejocostarica.R;
import com.caldelio.examendemanejocostarica.dto.LogExamen;
import com.caldelio.examendemanejocostarica.dto.UsuarioDTO;
import com.caldelio.examendemanejocostarica.init.ExamenSingleton;
import com.caldelio.examendemanejocostarica.interfaces.InitElementsAndEvents;
import com.caldelio.examendemanejocostarica.utils.Utils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own button clicks, and through init and initEvents it fills the view fields and
 * listeners that the rest of the class depends on.
 */
public class LoginActivity extends AppCompatActivity implements InitElementsAndEvents, View.OnClickListener {

    //Buttons
    RelativeLayout btnInitFB, btnInitGoogle, btnInvitado;
    //Labels
    TextView lblTitulo, lblVersion;

    //Administrador de callback de facebook
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Records the activation event to Facebook app events on every onCreate, which includes
        // each time the activity is recreated.
        AppEventsLogger.newLogger(this).logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
        //Instanciamos facebook
        callbackManager = CallbackManager.Factory.create();
        // callbackManager must exist before init runs, because initFacebook registers the login
        // callback against it.
        init();
    }

    @Override
    public void init() {
        lblTitulo = findViewById(R.id.lblTitulo);
        btnInitFB = findViewById(R.id.btnInitFacebook);
        btnInitGoogle = findViewById(R.id.btnInitGoogle);
        btnInvitado = findViewById(R.id.btnInvitado);
        lblVersion = findViewById(R.id.lblVersion);
        lblVersion.setText("Versión: " + BuildConfig.VERSION_NAME);
        // Loads the font from the app's assets folder and applies it only to the title label.
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "Ananda.ttf");
        lblTitulo.setTypeface(myTypeface);
        //Llamamos al metodo de eventos
        initEvents();

        //Iniciamos login facebook
        initFacebook();
    }

    private void initFacebook() {
        // The callback is registered on the LoginManager singleton. It fires only when
        // onActivityResult forwards the login result to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Builds a Graph request for the signed-in user, authorised by the access
                        // token from this login result.
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.v("LoginActivity", response.toString());
                                // Obtenemos datos de la respuesta. A failed request (network
                                // error, permission withdrawn) brings no object, and no user is
                                // stored.
                                try {
                                    if (object != null) obtenerInformacion(object);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,birthday, picture");
                        request.setParameters(parameters);
                        // executeAsync returns at once, so the lobby opens and this activity
                        // finishes before onCompleted runs. The user is therefore stored after
                        // navigation has already happened.
                        request.executeAsync();
                        Intent inicio = new Intent(LoginActivity.this, LobbyActivity.class);
                        startActivity(inicio);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        // Covers the case where the user closed or declined the Facebook dialog.
                        // The screen stays open so they can try again.
                        Toast.makeText(LoginActivity.this, "No se han otorgado los permisos", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(LoginActivity.this, "Algo salió mal! Activa el wifi o datos moviles y vuelve a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Each DTO field is copied only when its key is present and not JSON null, since isNull is
     * true for both cases. Fields missing from the response stay unset. A "location" value that is
     * not an object makes getJSONObject throw JSONException, which the caller catches.
     */
    private void obtenerInformacion(JSONObject object) throws JSONException {
        UsuarioDTO usuarioDTO = new UsuarioDTO();
        if (!object.isNull("id")) {
            usuarioDTO.setId(object.getString("id"));
            usuarioDTO.setUrlPerfil("https://www.facebook.com/app_scoped_user_id/" + object.getString("id") + "/");
            usuarioDTO.setFotoPerfil("https://graph.facebook.com/" + object.getString("id") + "/picture?height=200&width=200&migration_overrides=%7Boctober_2012%3Atrue%7D");
        }
        if (!object.isNull("name")) {
            usuarioDTO.setNombre(object.getString("name"));
        }
        if (!object.isNull("email")) {
            usuarioDTO.setCorreo(object.getString("email"));
        }
        if (!object.isNull("birthday")) {
            usuarioDTO.setCumpleanos(object.getString("birthday"));
        }
        if (!object.isNull("gender")) {
            usuarioDTO.setGenero(object.getString("gender"));
        }
        if (!object.isNull("location")) {
            JSONObject obj = object.getJSONObject("location");
            if (!obj.isNull("name")) {
                usuarioDTO.setLocation(obj.getString("name"));
            }
        }
        // Any failure while reading the Firebase token is replaced by fallback text, so the user
        // is still stored.
        try {
            usuarioDTO.setTokenFirebase(ExamenSingleton.getSingleton().getTokenFireBase());
        } catch (Exception e) {
            usuarioDTO.setTokenFirebase("No se pudo obtener el token");
        }

        Utils.insertarLoginUser(usuarioDTO, this.getBaseContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the Facebook SDK, which turns it into onSuccess, onCancel or
        // onError. Without this step none of the callbacks would run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initEvents() {
        btnInitGoogle.setOnClickListener(this);
        btnInitFB.setOnClickListener(this);
        btnInvitado.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the Facebook and guest button ids have cases here. A click with any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.btnInitFacebook:
                // Opens the Facebook login UI asking for the public_profile and email permissions.
                // The outcome comes back through onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                break;
            case R.id.btnInvitado:
                // Records a guest sign-in log entry tagged "login" before opening the lobby.
                Utils.insertarLogWs(new LogExamen("Inicio sesion como invitado", "login"), this);
                Intent lobby = new Intent(LoginActivity.this, LobbyActivity.class);
                startActivity(lobby);
                // Finishing removes the login screen from the back stack, so pressing back in the
                // lobby does not return here.
                this.finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
}

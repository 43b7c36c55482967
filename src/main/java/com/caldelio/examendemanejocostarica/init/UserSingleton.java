/*
 * Posts the signed-in user's profile to the BASE_URL resource plus "iniciousuario.php" through a
 * single Volley queue and one prebuilt POST request. addToRequestQueue stores the UsuarioDTO in a
 * static field, and getParams turns it into nine form fields when the body is built. The server's
 * reply or error text is not interpreted. Instead it is wrapped in a LogExamen tagged "login" and
 * handed to Utils.insertarLogWs.
 */
package com.caldelio.examendemanejocostarica.init;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.caldelio.examendemanejocostarica.R;
import com.caldelio.examendemanejocostarica.dto.LogExamen;
import com.caldelio.examendemanejocostarica.dto.UsuarioDTO;
import com.caldelio.examendemanejocostarica.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class UserSingleton {

    private static final String URI = "iniciousuario.php";
    private static UserSingleton instance;
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    private static Context appContext;
    private static String url;
    /**
     * Holds the last user passed to addToRequestQueue, and getParams reads it at send time.
     */
    private static UsuarioDTO usuarioDTO;


    /**
     * url must be set before the constructor, because the request built there captures it.
     */
    public static synchronized UserSingleton getInstance(Context context) {

        if (instance == null) {
            url = context.getResources().getString(R.string.BASE_URL) + URI;
            instance = new UserSingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * The user is stored before queueing, because getParams reads the static field rather than the
     * request.
     */
    public <T> void addToRequestQueue(Request<T> req, UsuarioDTO usuarioDTO) {
        UserSingleton.usuarioDTO = usuarioDTO;
        getRequestQueue().add(req);
    }

    public StringRequest getStringRequest() {

        return stringRequest;
    }

    /**
     * The listeners capture this constructor argument, not appContext, and pass it to
     * Utils.insertarLogWs.
     */
    private UserSingleton (Context context) {

        appContext = context;
        requestQueue = getRequestQueue();

        try {
            stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Any reply body, whether success data or not, is forwarded as the
                            // info of a "login" log entry.
                            Utils.insertarLogWs(new LogExamen(response, "login"), context);
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or HTTP errors are forwarded the same way, using the error's
                            // string form.
                            Utils.insertarLogWs(new LogExamen(error.toString(), "login"), context);
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> param = new HashMap<>();
                    // Each null profile field is sent as an empty string, so all nine keys are
                    // always present in the body.
                    param.put("nombre", usuarioDTO.getNombre() != null ? usuarioDTO.getNombre() : "");
                    param.put("user_id", usuarioDTO.getId() != null ? usuarioDTO.getId() : "");
                    param.put("urlPerfil", usuarioDTO.getUrlPerfil() != null ? usuarioDTO.getUrlPerfil() : "");
                    param.put("urlFotoPerfil", usuarioDTO.getFotoPerfil() != null ? usuarioDTO.getFotoPerfil() : "");
                    param.put("correo", usuarioDTO.getCorreo() != null ? usuarioDTO.getCorreo() : "");
                    param.put("fechaCumple", usuarioDTO.getCumpleanos() != null ? usuarioDTO.getCumpleanos() : "");
                    param.put("genero", usuarioDTO.getGenero() != null ? usuarioDTO.getGenero() : "");
                    param.put("location", usuarioDTO.getLocation() != null ? usuarioDTO.getLocation() : "");
                    // The token falls back to the same placeholder text that LogSingleton uses.
                    param.put("token",usuarioDTO.getTokenFirebase() != null ? usuarioDTO.getTokenFirebase() : "Sin token asignado");
                    return param;
                }

            };
        } catch (Exception e) {
            e.getMessage();
        }
    }
}

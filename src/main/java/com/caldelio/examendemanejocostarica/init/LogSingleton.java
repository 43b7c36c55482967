/*
 * Posts log entries to the BASE_URL resource plus "log.php" through a single Volley queue and one
 * prebuilt POST request. A caller gets the instance, takes getStringRequest, and passes it to
 * addToRequestQueue with a LogExamen. That method stores the entry in a static field, which
 * getParams reads when Volley builds the body. The first server reply that carries an object is
 * saved in shared preferences as "idlogpadre", and that id is sent with every later log.
 */
package com.caldelio.examendemanejocostarica.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.caldelio.examendemanejocostarica.BuildConfig;
import com.caldelio.examendemanejocostarica.R;
import com.caldelio.examendemanejocostarica.dto.LogExamen;
import com.caldelio.examendemanejocostarica.dto.Wrapper;

import java.util.HashMap;
import java.util.Map;

public class LogSingleton {

    private static final String URI = "log.php";
    private static LogSingleton instance;
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    private static Context appContext;
    private static String url;
    /**
     * Holds only the entry passed most recently, so the body carries whatever was stored last when
     * Volley reads the params.
     */
    private static LogExamen log;
    private static SharedPreferences pref;


    /**
     * url is computed before the constructor runs because the StringRequest built there captures
     * it. pref is assigned after construction, which works because it is read only inside request
     * callbacks and getParams.
     */
    public static synchronized LogSingleton getInstance(Context context) {

        if (instance == null) {
            url = context.getResources().getString(R.string.BASE_URL) + URI;
            instance = new LogSingleton(context);
            pref = context.getSharedPreferences("LOG_ID", Context.MODE_PRIVATE);
        }
        return instance;
    }

    /**
     * The queue is created lazily, and the constructor calls this method, so it is non-null on any
     * instance returned by getInstance.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * The entry must be stored before the request is added, because getParams reads the static log
     * field.
     */
    public <T> void addToRequestQueue(Request<T> req, LogExamen log) {
        LogSingleton.log = log;
        getRequestQueue().add(req);
    }

    public StringRequest getStringRequest() {

        return stringRequest;
    }

    private LogSingleton (Context context) {


        // appContext has to be assigned first, since getRequestQueue on the next line dereferences
        // it.
        appContext = context;
        requestQueue = getRequestQueue();
        try {
            stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.e("EXAMENSV", response);

                            try {
                                // A malformed body, or a null result from Gson that leads to a
                                // null dereference, ends in the catch below, so the reply is
                                // dropped without touching the preferences.
                                Wrapper wrapper = new Gson().fromJson(response, Wrapper.class);
                                if (wrapper.getObjeto() != null) {
                                    // The empty default means no id has been saved yet, so only
                                    // the first id is kept. For example, if the first reply
                                    // carries "A" and a later one carries "B", "A" stays stored
                                    // and is sent from then on.
                                    if (pref.getString("idlogpadre", "").equals("")) {
                                        pref.edit().putString("idlogpadre", wrapper.getObjeto()).apply();
                                    }
                                }
                            } catch (Exception e) {
                                // RESPUESTA NO VALIDA, SE IGNORA
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures are only written to Logcat, and nothing is stored.
                            Log.e("EXAMENSV", error.toString());
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> param = new HashMap<>();
                    // The Firebase token is read at send time, with a placeholder used while none
                    // has been set.
                    param.put("token", ExamenSingleton.getSingleton().getTokenFireBase() != null ? ExamenSingleton.getSingleton().getTokenFireBase() : "Sin token asignado");
                    param.put("info", log.getInfo());
                    param.put("tipoLog", log.getTipoLog());
                    param.put("appVersion", BuildConfig.VERSION_NAME);
                    // This sends an empty string until a reply has stored a parent id.
                    param.put("idlogpadre", pref.getString("idlogpadre", ""));
                    return param;
                }

            };
        } catch (Exception e) {
            e.getMessage();
        }
    }
}

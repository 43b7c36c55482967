/*
 * Shows the FAQ page in a WebView only after a test request to the server succeeds. onCreate binds
 * the views, enables JavaScript and installs a client that sends http and https link taps to an
 * outside app. The same client switches to the error state when a whole page fails to load.
 * probarConexion then starts the check. mostrarCarga and mostrarError switch between the loading
 * and error views, the WebView is shown only after a successful check, and tapping the error image
 * runs the check again.
 */
package com.caldelio.examendemanejocostarica.examendemanejosv;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.caldelio.examendemanejocostarica.R;
import com.caldelio.examendemanejocostarica.interfaces.InitElementsAndEvents;

import org.json.JSONException;
import org.json.JSONObject;

public class PreguntasFrecuentesActivity extends AppCompatActivity implements InitElementsAndEvents, View.OnClickListener {
    WebView webView;
    ProgressBar progressBar;
    TextView txtCargando;
    TextView txtError;
    ImageView imgError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimario));
        }
        setContentView(R.layout.activity_preguntas_frecuentes);
        init();
        webView.getSettings().setJavaScriptEnabled(true);
        //Interceptando url
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed page, not a failed image or script inside it, switches to the
                // error state, whose image tries again.
                if (request.isForMainFrame()) {
                    mostrarError();
                    // LENGTH_INDEFINITE keeps the message on screen until it is dismissed, even
                    // while a retry runs.
                    Snackbar snackbar = Snackbar.make(view, "Error al cargar", Snackbar.LENGTH_INDEFINITE);
                    snackbar.show();
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Tapped http and https links open in an outside app through ACTION_VIEW, and
                // returning true stops the WebView from loading them. Other schemes return false,
                // so the WebView loads them itself. faqs.php itself is opened with loadUrl, which
                // does not pass through here.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });
        probarConexion();
    }

    @Override
    public void init() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.pbFaqs);
        txtCargando = findViewById(R.id.txtCargando);
        imgError = findViewById(R.id.imgError);
        txtError = findViewById(R.id.txtError);
        initEvents();
    }

    @Override
    public void initEvents() {
        imgError.setOnClickListener(this);
    }

    /**
     * Only imgError has this listener, so any click here is a retry.
     */
    @Override
    public void onClick(View v) {
        probarConexion();
    }

    /**
     * Switches to the loading state, then requests probarConexion.php. Only "exito" true loads
     * faqs.php. A false "exito" changes no view, and a missing "exito" shows the error state.
     * Each call's queue is stopped once its answer arrives, so its threads end.
     */
    private void probarConexion(){
        mostrarCarga();
        RequestQueue queue = Volley.newRequestQueue(this);
        String url =getString(R.string.BASE_URL)+"probarConexion.php";
        StringRequest solicitud = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                try{
                    JSONObject respuesta = new JSONObject(response);
                    if(respuesta.getBoolean("exito")){
                        // The page loads in the background while the WebView is revealed. A page
                        // failure later goes through onReceivedError to the error state.
                        webView.loadUrl(getString(R.string.BASE_URL)+"faqs.php");
                        webView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        txtCargando.setVisibility(View.GONE);
                    }
                }catch(JSONException e){
                    mostrarError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                mostrarError();
            }
        });
        queue.add(solicitud);
    }

    /**
     * Loading state: hides the page and the error views and shows the spinner with its text.
     */
    private void mostrarCarga(){
        webView.setVisibility(View.GONE);
        txtError.setVisibility(View.GONE);
        imgError.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        txtCargando.setVisibility(View.VISIBLE);
    }

    /**
     * Error state: hides the page and the spinner. The visible imgError doubles as the retry
     * button.
     */
    private void mostrarError(){
        webView.setVisibility(View.GONE);
        txtError.setVisibility(View.VISIBLE);
        imgError.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        txtCargando.setVisibility(View.GONE);
    }
}

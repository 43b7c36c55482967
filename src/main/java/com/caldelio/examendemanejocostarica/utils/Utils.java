package com.caldelio.examendemanejocostarica.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.caldelio.examendemanejocostarica.dto.LogExamen;
import com.caldelio.examendemanejocostarica.dto.UsuarioDTO;
import com.caldelio.examendemanejocostarica.init.LogSingleton;
import com.caldelio.examendemanejocostarica.init.UserSingleton;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Shared helpers for grading, ws logging and Facebook lookups.
 */
public class Utils {

    public static String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
    /**
     * Built once when the class loads, so changing FACEBOOK_PAGE_ID later does not update this
     * URL.
     */
    public static String FACEBOOK_URL = "https://www.facebook.com/" + FACEBOOK_PAGE_ID;
    private static int NOTA_MAX = 10;

    /**
     * Generar la nota a mostrar dependiendo de las correctas e incorrectas
     *
     * @param correctas   cantidad de respuestas correctas
     * @param incorrectas cantidad de respuestas incorrectas
     * @return nota redondeada a dos decimales
     */
    public static Double calcularNota(int correctas, int incorrectas) {
        //La nota máxima debe de ser 10
        Double notaFinal = (correctas / (double) (incorrectas + correctas)) * NOTA_MAX;
        // correctas + incorrectas must be above zero. 0/0 gives NaN, which new BigDecimal rejects
        // with NumberFormatException. Example: 2 correct and 1 wrong gives 6.666… which rounds
        // HALF_UP to 6.67.
        return new BigDecimal(notaFinal).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Insertar en el log del ws la información
     *
     * @param log     información a registrar
     * @param context contexto de la aplicación
     */
    public static void insertarLogWs(LogExamen log, Context context) {
        // Errors are caught and only written to Logcat, so callers never learn whether the log was
        // sent.
        try {
            StringRequest postRequest = LogSingleton.getInstance(context).getStringRequest();
            LogSingleton.getInstance(context).addToRequestQueue(postRequest, log);

        } catch (Exception ex) {
            Log.e("EXAMENSV", "No se pudo enviar Log");
        }
    }

    /**
     * Insertar en el log del ws la información del login de usuario
     *
     * @param log     datos del usuario
     * @param context contexto de la aplicación
     */
    public static void insertarLoginUser(UsuarioDTO log, Context context) {
        // Same pattern as insertarLogWs, using UserSingleton's request queue.
        try {
            StringRequest postRequest = UserSingleton.getInstance(context).getStringRequest();
            UserSingleton.getInstance(context).addToRequestQueue(postRequest, log);

        } catch (Exception ex) {
            Log.e("EXAMENSV", "No se pudo enviar datos de login");
        }
    }

    /**
     * Obetner la información del usuario de FB
     *
     * @return Profile con la información
     */
    public static Profile obtenerPerfilFBActual() {
        // A one-element array lets the anonymous tracker write a result, since it may only capture
        // effectively final locals.
        final Profile[] profile = new Profile[1];

        //Si se encuentra creado el access token se procede
        if (AccessToken.getCurrentAccessToken() != null) {

            // The tracker fills profile[0] only in a later callback, so this call returns null
            // when no profile is cached yet.
            if (Profile.getCurrentProfile() == null) {
                new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(
                            Profile oldProfile,
                            Profile currentProfile) {
                        // currentProfile es el nuevo perfil
                        profile[0] = currentProfile;
                    }
                };
            } else {
                profile[0] = Profile.getCurrentProfile();
            }
        } else {
            profile[0] = null;
        }

        return profile[0];
    }

    /**
     * Método para obtener el URL de la página de Facebook
     *
     * @param context contexto de la aplicación
     * @return URL de la página (app de Facebook o web)
     */
    public static String getFacebookPageURL(Context context) {
        // If com.facebook.katana is not installed, getPackageInfo throws NameNotFoundException and
        // the web URL is returned.
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://page/" + FACEBOOK_PAGE_ID;
            } else { //older versions of fb app
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }

    /**
     * Método para validar que se encuentre instalada la aplicación en el dispositivo
     *
     * @param paquete - código propio de la aplicación
     * @param context contexto de la aplicación
     * @return true si la aplicación está instalada
     */
    public static boolean estaInstaladaAplicacion(String paquete, Context context) {
        boolean instalada = false;
        PackageManager pm = context.getPackageManager();
        try {
            // NameNotFoundException means it is not installed, which returns false.
            pm.getPackageInfo(paquete, PackageManager.GET_ACTIVITIES);
            instalada = true;
        } catch (PackageManager.NameNotFoundException e) {
            instalada = false;
        }
        return instalada;
    }
}

/*
 * Receives Firebase Cloud Messaging data messages and either turns them into a stored, shown
 * notification or changes topic subscriptions. For a display message, onMessageReceived builds a
 * MensajeDto from the data map and saves it through NotificacionDao. It then uses the new row id
 * as the notification id in showDataNotification and announces it through a local broadcast. A
 * message carrying a suscribe or unsuscribe key skips that path and only adjusts topics.
 * onNewToken keeps a refreshed token in ExamenSingleton. Results go to the remote log through
 * Utils.insertarLogWs.
 */
package com.caldelio.examendemanejocostarica.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.caldelio.examendemanejocostarica.LobbyActivity;
import com.caldelio.examendemanejocostarica.R;
import com.caldelio.examendemanejocostarica.dao.NotificacionDao;
import com.caldelio.examendemanejocostarica.database.ExamenDbHelper;
import com.caldelio.examendemanejocostarica.dto.LogExamen;
import com.caldelio.examendemanejocostarica.dto.MensajeDto;
import com.caldelio.examendemanejocostarica.init.ExamenSingleton;
import com.caldelio.examendemanejocostarica.utils.Utils;

public class GetMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Stays false unless the data carries a non-blank callback value; it gates the success
        // entries and the topic-error entries sent to the log.
        boolean callback = false;
        MensajeDto mensaje;
        NotificacionDao notificacionDao;
        long idNotificacion;
        LogExamen logExamen;

        //Inicializar la base de datos
        ExamenDbHelper examenDbHelper = new ExamenDbHelper(this);

        //Protocolo FireBase
        if (remoteMessage.getData().size() > 0) {
            //Obtener si se envía el parametro de inserción de datos en el log

            String valorCallback = remoteMessage.getData().get("callback");

            if (valorCallback != null && !"".equals(valorCallback.trim())) {
                // Boolean.valueOf yields true only for the text "true" in any letter case, so
                // "TRUE" enables logging while "1" or "yes" leave it false.
                callback = Boolean.valueOf(valorCallback);
            }

            // Either key switches the message to topic handling; only a message with neither key
            // is stored and shown.
            if (remoteMessage.getData().get("suscribe") == null && remoteMessage.getData().get("unsuscribe") == null) {
                mensaje = new MensajeDto();
                mensaje.setCabecera(remoteMessage.getData().get("cabecera"));
                mensaje.setTitulo(remoteMessage.getData().get("titulo"));
                mensaje.setCuerpo(remoteMessage.getData().get("cuerpo"));
                mensaje.setImagen(remoteMessage.getData().get("imagen"));
                mensaje.setBotonVer(remoteMessage.getData().get("boton"));
                mensaje.setColorVista(remoteMessage.getData().get("color"));
                // A missing "sound" is kept as null, the same as "none".
                mensaje.setSonido("none".equalsIgnoreCase(remoteMessage.getData().get("sound")) ? null : remoteMessage.getData().get("sound"));
                mensaje.setTicker(remoteMessage.getData().get("ticker"));
                mensaje.setSubText(remoteMessage.getData().get("subText"));
                // A missing ubicacion defaults to 0; a present one is parsed as a short.
                mensaje.setUbicacion(remoteMessage.getData().get("ubicacion") != null ? Short.valueOf(remoteMessage.getData().get("ubicacion")) : 0);
                mensaje.setUrl(remoteMessage.getData().get("url"));
                mensaje.setTelefono(remoteMessage.getData().get("tel"));
                mensaje.setMail(remoteMessage.getData().get("mail"));
                mensaje.setWebView(remoteMessage.getData().get("webView"));

                notificacionDao = new NotificacionDao();

                try {
                    // The DAO writes through the helper's writable database and returns the new
                    // row id.
                    idNotificacion = notificacionDao.insertarNotificacion(mensaje, examenDbHelper.getWritableDatabase());

                    // A -1 id counts as a failed insert and becomes an exception, so nothing is
                    // shown or broadcast and the catch below logs it.
                    if (idNotificacion == -1) {
                        throw new Exception("No se pudo insertar valor en la base de datos");
                    }

                    // The row id, narrowed to int, becomes the id passed to notify, so each stored
                    // message gets its own system notification instead of replacing the last one.
                    mensaje.setIdNotificacion((int) idNotificacion);
                    //Mostrar al usuario
                    showDataNotification(mensaje);

                    //Avisar de la nueva notificación
                    Intent intent = new Intent("NEW_NOTIFICATION");
                    // Receivers of NEW_NOTIFICATION read the stored id from the nuevaNotificacion
                    // extra; LocalBroadcastManager keeps delivery inside this app's process.
                    intent.putExtra("nuevaNotificacion", (int) idNotificacion);
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);

                    //Insertar en el log del ws (Recibir mensaje)

                    if (callback) {
                        logExamen = new LogExamen("Mensaje recibido: " + mensaje.getTitulo(), "incoming_message");
                        Utils.insertarLogWs(logExamen, this);
                    }
                } catch (Exception ex) {
                    // Any failure from the insert, the display (for example a color that cannot be
                    // parsed) or the broadcast lands here, and this error entry is sent whatever
                    // the callback flag says.
                    Log.e("EXAMENSV", ex.getMessage());
                    // A null title becomes a single space so the log text does not read "null".
                    String titulo = (mensaje.getTitulo() != null) ? mensaje.getTitulo() : " ";

                    logExamen = new LogExamen("No se pudo mostrar la notificacion: " + titulo + " " + ex.getMessage(), "error");
                    Utils.insertarLogWs(logExamen, getBaseContext());
                }
            } else {

                if (remoteMessage.getData().get("suscribe") != null) {

                    try {
                        // The topic name is the suscribe value itself.
                        FirebaseMessaging.getInstance().subscribeToTopic(remoteMessage.getData().get("suscribe"));

                        //insertar que se realizo la suscripcion al mensaje
                        if (callback) {
                            logExamen = new LogExamen("Suscrito al top\u00ecc: " + remoteMessage.getData().get("suscribe"), "topic_suscribe");
                            Utils.insertarLogWs(logExamen, getBaseContext());
                        }
                    } catch (Exception ex) {
                        // Topic errors are logged only when callback is true, unlike the display
                        // path, which logs its errors every time.
                        if (callback) {
                            logExamen = new LogExamen("Error en suscripcion a topic: " + ex.getMessage(), "error");
                            Utils.insertarLogWs(logExamen, getBaseContext());
                        }
                    }
                }

                // Checked independently of suscribe, so a message carrying both keys subscribes
                // first and then unsubscribes.
                if (remoteMessage.getData().get("unsuscribe") != null) {

                    try {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(remoteMessage.getData().get("unsuscribe"));

                        if (callback) {
                            logExamen = new LogExamen("Desuscrito del top\u00ecc: " + remoteMessage.getData().get("unsuscribe"), "topic_unsuscribe");
                            Utils.insertarLogWs(logExamen, getBaseContext());
                        }
                    } catch (Exception ex) {
                        if (callback) {
                            logExamen = new LogExamen("Error en desuscripcion de topic: " + ex.getMessage(), "error");
                            Utils.insertarLogWs(logExamen, getBaseContext());
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds and posts the system notification for a stored message; tapping it opens
     * LobbyActivity.
     */
    private void showDataNotification(MensajeDto mensaje) {
        Intent intent = new Intent(this, LobbyActivity.class);

        // API 23 and later get an immutable PendingIntent, older versions a one-shot one; with
        // request code 0 and the same intent, every notification matches the same PendingIntent.
        PendingIntent pendingIntent =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE) :
                        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        // A failure while creating the channel is swallowed so the notification is still
        // attempted.
        try {
            //Establecer oreo
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This id must match the one given to the builder below, since on Android 8 and
                // later the notification is posted to this channel.
                String channelId = "NOTIFICATION_CALDELIO";
                String description = "Información sobre actualizaciones y promociones de utilidad";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                // Creating a channel whose id already exists keeps the user's changed settings, so
                // repeating this for every message leaves them in place.
                NotificationChannel mChannel = new NotificationChannel(channelId, "Informativo", importance);
                mChannel.setDescription(description);
                mChannel.setShowBadge(true);
                mChannel.enableLights(true);

                NotificationManager notificationManager =
                        getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(mChannel);
            }
        } catch (Exception ex) {
            //Si no se puede crear el canal se continúa con la notificación
        }

        // On Android 8 and later sound and importance come from the channel, so setSound and
        // setPriority here take effect only on older versions.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "NOTIFICATION_CALDELIO")
                        .setSmallIcon(definirIcono())
                        .setContentTitle(mensaje.getTitulo())
                        .setSubText(mensaje.getSubText())
                        .setContentText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(mensaje.getCuerpo(), Html.FROM_HTML_OPTION_USE_CSS_COLORS) : Html.fromHtml(mensaje.getCuerpo()))
                        .setColor(Color.parseColor(mensaje.getColorVista()))
                        .setSound(mensaje.getSonido() != null ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : null)
                        .setContentIntent(pendingIntent)
                        .setTicker(mensaje.getTicker())
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting again with an id already in use replaces that notification.
        notificationManager.notify(mensaje.getIdNotificacion(), notificationBuilder.build());
    }

    //Metodo para definir el icono que tendrá la notificación
    private int definirIcono() {
        // Android 5 and later use the car_notification drawable, earlier versions the launcher
        // icon.
        boolean lolipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return lolipop ? R.drawable.car_notification : R.mipmap.ic_launcher;
    }

    /**
     * Called by Firebase when the registration token changes; the new token is always logged, with
     * no callback check.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        try {
            ExamenSingleton examenSingleton = ExamenSingleton.getSingleton();
            examenSingleton.setTokenFireBase(token);

            //Insertar en el log del ws (Cambio de token)
            LogExamen logExamen = new LogExamen("Token actualizado: " + examenSingleton.getTokenFireBase(), "change_token");
            Utils.insertarLogWs(logExamen, getBaseContext());
        } catch (Exception ex) {

            //Insertar en el log del ws (Error al refrescar el token)
            LogExamen logExamen = new LogExamen("No se pudo refrescar el token: " + ex.getMessage(), "error");
            // A failure while storing the token is logged as an error entry instead.
            Utils.insertarLogWs(logExamen, getBaseContext());
        }
    }
}

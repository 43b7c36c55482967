// Stand-in for the Facebook SDK's GraphRequest (com.facebook).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Only the "me" request exists. It answers, on the main looper, with all the fields of the
 * account the token belongs to; the "fields" parameter is kept but does not filter them.
 * Without a token, or when its token is no longer the current one by the time it runs (signed
 * out or withdrawn), it answers with a null object and an error in the response.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public void executeAsync() {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject object = accessToken != null && accessToken == AccessToken.getCurrentAccessToken()
                    ? accessToken.accountFields() : null;
            callback.onCompleted(object, object != null
                    ? new GraphResponse(object, null)
                    : new GraphResponse(null, "No valid access token"));
        });
    }
}

// Stand-in for the Facebook SDK's AccessToken (com.facebook).
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sign-in token. It keeps the signed-in account's fields, which the "me" GraphRequest answers
 * with. There is no current token until LoginManager signs somebody in.
 */
public class AccessToken {

    private static volatile AccessToken currentAccessToken;

    private final JSONObject account;

    /** account: the user's fields (id, name, email, ...). */
    public AccessToken(JSONObject account) {
        this.account = copy(account);
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Used by LoginManager to sign in (a token) and out (null). */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    /** A copy of the account's fields, for GraphRequest. */
    JSONObject accountFields() {
        return copy(account);
    }

    private static JSONObject copy(JSONObject object) {
        try {
            return object != null ? new JSONObject(object.toString()) : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}

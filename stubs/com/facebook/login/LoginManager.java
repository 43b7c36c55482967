// Stand-in for the Facebook SDK's LoginManager (com.facebook.login), which can't be had here.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import org.json.JSONObject;

import java.util.Collection;

/**
 * Nobody is signed in, and a sign-in attempt reports onError to the registered callback, unless a
 * test has called setTestAccount: then the attempt signs that account in (current AccessToken
 * and Profile, trackers told) and reports onSuccess. Outcomes are posted on the main looper.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private static volatile JSONObject testAccount;

    private volatile FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Test hook: the account the next sign-in attempts sign in with (keys "id", "name",
     * "first_name", "last_name", "email", ...); null removes it. It signs nobody in by itself.
     */
    public static void setTestAccount(JSONObject account) {
        testAccount = account;
    }

    /** One callback at a time: a later registration replaces the earlier one. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        JSONObject account = testAccount;
        FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account == null) {
                if (target != null) {
                    target.onError(new FacebookException("Facebook sign-in is not available"));
                }
                return;
            }
            String id = text(account, "id");
            AccessToken token = new AccessToken(account);
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(id, text(account, "first_name"),
                    text(account, "last_name"), text(account, "name")));
            if (target != null) {
                target.onSuccess(new LoginResult(token));
            }
        });
    }

    /** Clears the current token and profile; live trackers hear the change to null. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private static String text(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }
}

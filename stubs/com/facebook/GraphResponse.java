// Stand-in for the Facebook SDK's GraphResponse (com.facebook).
package com.facebook;

import org.json.JSONObject;

/** The answer of a GraphRequest: the object returned, or an error text. */
public class GraphResponse {

    private final JSONObject object;
    private final String error;

    GraphResponse(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: responseCode: " + (error == null ? 200 : 400)
                + ", graphObject: " + object + ", error: " + error + "}";
    }
}

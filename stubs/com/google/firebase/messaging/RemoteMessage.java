// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging).
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/** A data message. Tests build one with new RemoteMessage.Builder(to).setData(map).build(). */
public class RemoteMessage {

    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /** The data payload; empty, never null, when none was set. */
    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {

        private final Map<String, String> data = new HashMap<>();

        /** to: the address the message is for; it is not used here. */
        public Builder(String to) {
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            if (data != null) {
                this.data.putAll(data);
            }
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new HashMap<>(data));
        }
    }
}

// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase.messaging), which can't be had here.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * No push service: getToken fails unless a test has set a token, and topic (un)subscriptions are
 * only recorded, for a test to read through getSubscribedTopics().
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static volatile String testToken;

    private final Set<String> subscribedTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Test hook: the token getToken() returns; null means there is none. */
    public static void setTestToken(String token) {
        testToken = token;
    }

    public Task<String> getToken() {
        String token = testToken;
        if (token == null) {
            return Tasks.forException(new IOException("no token"));
        }
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (topic == null) {
            return Tasks.forException(new IllegalArgumentException("topic is null"));
        }
        synchronized (subscribedTopics) {
            subscribedTopics.add(topic);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        if (topic == null) {
            return Tasks.forException(new IllegalArgumentException("topic is null"));
        }
        synchronized (subscribedTopics) {
            subscribedTopics.remove(topic);
        }
        return Tasks.forResult(null);
    }

    /** Test hook: a snapshot of the topics currently subscribed, in subscription order. */
    public Set<String> getSubscribedTopics() {
        synchronized (subscribedTopics) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(subscribedTopics));
        }
    }
}

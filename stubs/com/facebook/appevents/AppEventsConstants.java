// Stand-in for the Facebook SDK's AppEventsConstants (com.facebook.appevents).
package com.facebook.appevents;

public final class AppEventsConstants {

    public static final String EVENT_NAME_ACTIVATED_APP = "activated_app";

    private AppEventsConstants() {
    }
}

// Stand-in for the Facebook SDK's ProfileTracker (com.facebook).
package com.facebook;

/** Hears changes of the current Profile from construction until stopTracking(). */
public abstract class ProfileTracker {

    protected ProfileTracker() {
        Profile.trackers.add(this);
    }

    public void stopTracking() {
        Profile.trackers.remove(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);
}

// Stand-in for the Facebook SDK's CallbackManager (com.facebook), which can't be had here.
package com.facebook;

import android.content.Intent;

/**
 * Nothing comes back through activity results here: LoginManager delivers the sign-in outcome
 * itself, so onActivityResult never handles anything and returns false.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}

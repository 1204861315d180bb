// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings: the settings object; the Builder has no setter, so developer mode stays off.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public boolean isDeveloperModeEnabled() {
        return false;
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}

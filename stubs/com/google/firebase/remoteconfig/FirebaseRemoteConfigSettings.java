// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings: the settings object (developer mode stays off).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private final boolean developerModeEnabled;

    private FirebaseRemoteConfigSettings(Builder builder) {
        this.developerModeEnabled = builder.developerModeEnabled;
    }

    public boolean isDeveloperModeEnabled() {
        return developerModeEnabled;
    }

    public static class Builder {
        // No setter is offered, so built settings always have developer mode off.
        private final boolean developerModeEnabled = false;

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
